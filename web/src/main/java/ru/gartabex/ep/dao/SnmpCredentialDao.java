package ru.gartabex.ep.dao;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.printer.SnmpCredentialDto;

@Component
public class SnmpCredentialDao {

    private final JdbcTemplate template;

    public SnmpCredentialDao(JdbcTemplate template) {
        this.template = template;
    }

    public SnmpCredentialDto getSnmpCredential(long printerId) {
        return template.queryForObject("SELECT * FROM snmp_credential WHERE printer_id = ?",
                (rs, num) -> SnmpCredentialDto.builder()
                        .printerId(rs.getLong("printer_id"))
                        .port(rs.getInt("port"))
                        .community(rs.getString("community"))
                        .version(rs.getString("version"))
                        .v3Username(rs.getString("v3_username"))
                        .v3Password(rs.getString("v3_password"))
                        .v3PasswordHash(rs.getString("v3_password_hash"))
                        .v3EncryptPassword(rs.getString("v3_encrypt_password"))
                        .v3EncryptPasswordHash(rs.getString("v3_encrypt_password_hash"))
                        .build(), printerId);
    }

    public void save(SnmpCredentialDto credential) {
        template.update("REPLACE INTO snmp_credential (printer_id, port, community, version, v3_username, v3_password, "
                        + "v3_password_hash, v3_encrypt_password, v3_encrypt_password_hash) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                credential.getPrinterId(), credential.getPort(), credential.getCommunity(), credential.getVersion(),
                credential.getV3Username(), credential.getV3Password(), credential.getV3PasswordHash(),
                credential.getV3EncryptPassword(), credential.getV3EncryptPasswordHash());
    }

    public void delete(long printerId) {
        template.update("DELETE FROM snmp_credential WHERE printer_id = ?", printerId);
    }
}
