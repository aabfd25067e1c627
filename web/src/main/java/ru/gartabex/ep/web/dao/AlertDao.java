package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.AlertDeviceDto;

@Component
public class AlertDao {

    private final JdbcTemplate template;

    public AlertDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<AlertDeviceDto> activeAlerts(int devId) {
        return template.query("SELECT prtAlertSeverityLevel FROM alertLog WHERE devId = ? AND alertEnd IS NULL",
                (rs, num) -> AlertDeviceDto.builder().alertSeverityLevel(rs.getString("prtAlertSeverityLevel")).build(),
                devId);
    }
}
