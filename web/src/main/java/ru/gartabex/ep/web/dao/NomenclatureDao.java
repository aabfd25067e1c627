package ru.gartabex.ep.web.dao;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class NomenclatureDao {

    private final JdbcTemplate template;

    public NomenclatureDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * @return строка номенклатуры или null, если её нет
     */
    public Map<String, Object> getNomenclature(long id) {
        return template.queryForList("SELECT * FROM nomenclature WHERE id = ?", id).stream().findFirst().orElse(null);
    }
}
