package ru.gartabex.ep.dto.printer;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SnmpCredentialDto {

    private long printerId;
    private int port;
    private String community;
    /** "v2" or "v3" */
    private String version;
    private String v3Username;
    private String v3Password;
    /** authentication protocol: SHA or MD5 */
    private String v3PasswordHash;
    private String v3EncryptPassword;
    /** privacy protocol: AES or DES */
    private String v3EncryptPasswordHash;
}
