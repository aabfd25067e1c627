package ru.gartabex.ep.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CheckRq {
    private String ip;
    private int port;
    private String community;
    private String snmpVersion;
    private String login;
    private String password;
    private String authEncryptProtocol;
    private String exchangePassword;
    private String exchangeEncryptionProtocol;
    private Long groupId;
    private boolean needSave;
}
