package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.ColorSuppliesDto;

@Component
public class SuppliesDao {

    private final JdbcTemplate template;

    public SuppliesDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<ColorSuppliesDto> getAllColorSuppliesLevel() {
        return template.query("SELECT id, devId, color, CAST(ROUND(REPLACE(val, ',', '.')) AS SIGNED) AS level "
                        + "FROM suppliesLog WHERE color IS NOT NULL AND color != ''",
                (rs, num) -> ColorSuppliesDto.builder()
                        .id(rs.getInt("id"))
                        .devId(rs.getInt("devId"))
                        .color(ColorSuppliesDto.SuppliesColor.fromEnColor(rs.getString("color")))
                        .level(rs.getInt("level"))
                        .build());
    }
}
