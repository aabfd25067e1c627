package ru.gartabex.ep.service;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.Device;

/**
 * Модели устройств (таблица device_model)
 */
@Service
public class DeviceModelService {

    private final JdbcTemplate template;

    public DeviceModelService(JdbcTemplate template) {
        this.template = template;
    }

    public String getModelName(String name, Integer vendor) {
        return StringUtils.isBlank(name) ? "Unknown" : name.trim();
    }

    public Integer getId(String modelName) {
        return template.queryForObject("SELECT id FROM device_model WHERE name = ?", Integer.class, modelName);
    }

    public boolean containsModel(String modelName) {
        Integer count = template.queryForObject("SELECT COUNT(*) FROM device_model WHERE name = ?", Integer.class, modelName);
        return count != null && count > 0;
    }

    public void addNewModel(Device device, String modelName) {
        template.update("INSERT INTO device_model (name, vendor) VALUES (?, ?)",
                modelName, device.getVendor() == null ? 0 : device.getVendor());
    }
}
