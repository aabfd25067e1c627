package ru.gartabex.ep.web.dao;

import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class StorageDao {

    private final JdbcTemplate template;

    public StorageDao(JdbcTemplate template) {
        this.template = template;
    }

    /**
     * @return строка склада или null, если его нет
     */
    public Map<String, Object> getStorage(Integer id) {
        return template.queryForList("SELECT * FROM storage WHERE id = ?", id).stream().findFirst().orElse(null);
    }
}
