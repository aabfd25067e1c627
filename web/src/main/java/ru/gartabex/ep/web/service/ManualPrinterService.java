package ru.gartabex.ep.web.service;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.snmp4j.mp.SnmpConstants;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ru.gartabex.ep.allscan.DeterminType;
import ru.gartabex.ep.allscan.SqlExec;
import ru.gartabex.ep.dto.CheckRq;
import ru.gartabex.ep.dto.CheckRs;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.snmp.mib.MIBParser;
import ru.gartabex.ep.snmp.srv.OneTimePrinterCheck;
import ru.gartabex.ep.web.dao.DeviceGroupDao;

@Service
@RequiredArgsConstructor
public class ManualPrinterService {

    private final MIBParser mibParser;
    private final SqlExec sqlExec;
    private final SnmpCredentialService snmpCredentialService;
    private final DeviceGroupDao deviceGroupDao;

    @Transactional
    public CheckRs check(CheckRq rq) {
        var determin = new DeterminType();
        boolean p9100 = determin.scanPort(rq.getIp(), 9100, 500);
        boolean p631 = determin.scanPort(rq.getIp(), 631, 500);
        boolean p515 = determin.scanPort(rq.getIp(), 515, 500);
        if (!p515 && !p631 && !p9100) {
            return CheckRs.builder().success(false).message("Устройство недоступно").build();
        }

        Device device = new Device();
        device.setP515(p515);
        device.setP631(p631);
        device.setP9100(p9100);
        device.setIp(rq.getIp());

        SnmpCredentialDto snmpData = toCredential(rq);
        try {
            OneTimePrinterCheck.instance(device, snmpData, mibParser).getDeviceInfo();
        } catch (Exception e) {
            return CheckRs.builder().success(false).message("Ошибка сбора данных с устройства " + e.getMessage()).build();
        }

        if (!rq.isNeedSave()) {
            return CheckRs.builder().success(true).device(device).build();
        }

        return persist(device, rq, snmpData);
    }

    private CheckRs persist(Device device, CheckRq rq, SnmpCredentialDto snmpData) {
        applyDefaults(device);
        int existPrinter = sqlExec.checkInBase(device.getSn(), device.getMac(), device.getIp());
        if (existPrinter != 0) {
            device.setId(existPrinter);
            saveCredentialsAndGroup(existPrinter, rq, snmpData);
            return CheckRs.builder().success(true).message("Принтер уже есть в системе").device(device).build();
        }

        int printerId = sqlExec.savePrinter(device);
        if (printerId <= 0) {
            return CheckRs.builder().success(false).message("Не удалось сохранить принтер").device(device).build();
        }
        saveCredentialsAndGroup(printerId, rq, snmpData);
        return CheckRs.builder().success(true).message("Принтер сохранён").device(device).build();
    }

    private void saveCredentialsAndGroup(long printerId, CheckRq rq, SnmpCredentialDto snmpData) {
        snmpData.setPrinterId(printerId);
        snmpCredentialService.saveSnmpCredential(snmpData);
        if (rq.getGroupId() != null && rq.getGroupId().intValue() > 0) {
            deviceGroupDao.bindDeviceToGroup(printerId, rq.getGroupId().intValue());
        }
    }

    private SnmpCredentialDto toCredential(CheckRq rq) {
        String community = StringUtils.isBlank(rq.getCommunity()) ? "public" : rq.getCommunity();
        String version = StringUtils.isBlank(rq.getSnmpVersion()) ? "v2" : rq.getSnmpVersion();
        return SnmpCredentialDto.builder()
                .port(rq.getPort() != 0 ? rq.getPort() : SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT)
                .community(community)
                .version(version)
                .v3Username(rq.getLogin())
                .v3Password(rq.getPassword())
                .v3PasswordHash(rq.getAuthEncryptProtocol())
                .v3EncryptPassword(rq.getExchangePassword())
                .v3EncryptPasswordHash(rq.getExchangeEncryptionProtocol())
                .build();
    }

    private void applyDefaults(Device device) {
        if (StringUtils.isBlank(device.getPrintTech()) || !device.getPrintTech().trim().matches("\\d+")) {
            device.setPrintTech("0");
        }
        if (StringUtils.isBlank(device.getColorPrint()) || !device.getColorPrint().trim().matches("\\d+")) {
            device.setColorPrint("1");
        }
        if (StringUtils.isBlank(device.getPrintFormat())) {
            device.setPrintFormat("A4");
        }
        if (StringUtils.isBlank(device.getCounter()) || !device.getCounter().trim().matches("\\d+")) {
            device.setCounter("0");
        }
        if (device.getMac() == null)
            device.setMac("");
        if (device.getSn() == null)
            device.setSn("");
        if (StringUtils.isBlank(device.getName()))
            device.setName(device.getIp());
        if (device.getVendor() == null)
            device.setVendor(0);
    }
}
