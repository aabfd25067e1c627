package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SnmpConnectParam {

    private String ip;
    private int port;
    /** v2c: community; v3: USM user name */
    private String login;
    private long timeoutMillis;
    private String authPassphrase;
    private AuthProtocol authProtocol;
    private String privPassphrase;
    private PrivacyProtocol privacyProtocol;
    private SnmpVersion snmpVersion;

    public enum AuthProtocol {SHA, MD5}

    public enum PrivacyProtocol {AES, DES}

    public enum SnmpVersion {SNMP_V2, SNMP_V3}
}
