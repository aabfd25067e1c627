package ru.gartabex.ep.web.service;

import org.snmp4j.mp.SnmpConstants;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.SnmpCredentialDao;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;

@Component
public class SnmpCredentialService {
    private final SnmpCredentialDao snmpCredentialDao;

    public SnmpCredentialDto getSnmpCredential(long printerId) {
        try {
            return snmpCredentialDao.getSnmpCredential(printerId);
        } catch (Exception ex) {
            // If loading the credentials fails, return defaults
            return SnmpCredentialDto.builder()
                    .community("public")
                    .port(SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT)
                    .version("v2")
                    .build();
        }
    }

    public void saveSnmpCredential(SnmpCredentialDto snmpCredentialDto) {
        snmpCredentialDao.save(snmpCredentialDto);
    }

    public void deleteSnmpCredential(long printerId) {
        snmpCredentialDao.delete(printerId);
    }

    public SnmpCredentialService(SnmpCredentialDao snmpCredentialDao) {
        this.snmpCredentialDao = snmpCredentialDao;
    }
}
