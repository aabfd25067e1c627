package ru.gartabex.ep.web.service;

import java.util.List;

import ru.gartabex.ep.dto.Device;

public interface PrinterService {
    List<Device> getAllPrinters();

    List<Device> getPrintersWithSuppliesLevel();

    void setAliases(Long deviceId, String aliases);

    void deletePrinter(Long deviceId);
}
