package ru.gartabex.ep.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.Device;

@Component
public class PrinterDao {

    private final JdbcTemplate template;

    public PrinterDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<Device> getDevList() {
        return template.query("SELECT id, INET_NTOA(ip) AS ipS, sn, macAddress, name, alias, vendor, model_id, "
                        + "printTech, color, format, counter, state FROM printers WHERE deleted != 1 OR deleted IS NULL",
                (rs, num) -> {
                    Device device = new Device();
                    device.setId(rs.getInt("id"));
                    device.setIp(rs.getString("ipS"));
                    device.setSn(rs.getString("sn"));
                    device.setMac(rs.getString("macAddress"));
                    device.setName(rs.getString("name"));
                    device.setAlias(rs.getString("alias"));
                    device.setVendor(rs.getInt("vendor"));
                    device.setModelId((Integer) rs.getObject("model_id"));
                    device.setPrintTech(rs.getString("printTech"));
                    device.setColorPrint(rs.getString("color"));
                    device.setPrintFormat(rs.getString("format"));
                    device.setCounter(rs.getString("counter"));
                    device.setState(rs.getInt("state"));
                    return device;
                });
    }

    public void setAliases(Long deviceId, String alias) {
        template.update("UPDATE printers SET alias = ? WHERE id = ?", alias, deviceId);
    }

    public void softDelete(Long deviceId) {
        template.update("UPDATE printers SET deleted = 1 WHERE id = ?", deviceId);
    }
}
