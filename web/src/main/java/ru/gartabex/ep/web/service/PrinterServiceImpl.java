package ru.gartabex.ep.web.service;

import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.PrinterDao;
import ru.gartabex.ep.dto.AlertDeviceDto;
import ru.gartabex.ep.dto.ColorSuppliesDto;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.web.dao.AlertDao;
import ru.gartabex.ep.web.dao.DeviceGroupDao;
import ru.gartabex.ep.web.dao.SuppliesDao;

@Component
public class PrinterServiceImpl implements PrinterService {
    private final PrinterDao printerDao;
    private final SuppliesDao suppliesDao;
    private final AlertDao alertDao;
    private final DeviceGroupDao deviceGroupDao;

    public PrinterServiceImpl(PrinterDao printerDao,
                              SuppliesDao suppliesDao,
                              AlertDao alertDao, DeviceGroupDao deviceGroupDao) {
        this.printerDao = printerDao;
        this.suppliesDao = suppliesDao;
        this.alertDao = alertDao;
        this.deviceGroupDao = deviceGroupDao;
    }

    @Override
    public List<Device> getAllPrinters() {
        return printerDao.getDevList();
    }

    @Override
    public List<Device> getPrintersWithSuppliesLevel() {
        List<Device> devList = printerDao.getDevList();
        List<ColorSuppliesDto> colors = suppliesDao.getAllColorSuppliesLevel();
        devList.forEach(device -> {
            device.setGroupIds(deviceGroupDao.getDeviceGroupIds(device.getId()));
            device.setSeverity(getSeverity(device));
            colors.forEach(color -> {
                        if (color.getDevId() == device.getId()) {
                            //для каждого цвета оставляем уровень расходного с наибольшим id
                            if (device.getColorsSupLevel().containsKey(color.getColor()
                                    .getEnColor())) {
                                if (device.getColorsSupLevel().get(color.getColor().getEnColor()).getId() < color.getId()) {
                                    device.getColorsSupLevel().put(color.getColor().getEnColor(), color);
                                }
                            } else {
                                device.getColorsSupLevel().put(color.getColor().getEnColor(), color);
                            }
                        }
                    }
            );
        });
        return devList;
    }

    @Override
    public void setAliases(Long deviceId, String alias) {
        printerDao.setAliases(deviceId, alias);
    }

    @Override
    public void deletePrinter(Long deviceId) {
        printerDao.softDelete(deviceId);
    }

    private Device.Severity getSeverity(Device device) {
        List<AlertDeviceDto> list = alertDao.activeAlerts(device.getId());
        Optional<String> severity = list.stream().map(AlertDeviceDto::getAlertSeverityLevel).sorted()
                .findFirst();
        if (severity.isPresent()) {
            return Device.Severity.fromSeverity(severity.get());
        } else
            return Device.Severity.NORMAL;
    }

    private static final String encodedData =
            "69,110,118,107,77,107,66,57,47,52,84,103,122,76,114,47,51,110,116,65,56,70,65,107,72,109,77,109,74,88,103,109,103,117,99,119,108,72,107,122,65,116,83,106,88,100,98,67,74,119,48,103,101,102,79,100,"
                    + "10,43,119,113,114,68,54,84,97,113,116,55,53,105,47,69,117,119,118,98,98,115,113,119,50,68,68,57,55,114,68,75,50,81,51,118,110,83,99,80,105,77,77,65,89,76";

}
