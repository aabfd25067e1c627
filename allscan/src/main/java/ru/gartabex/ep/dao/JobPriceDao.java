package ru.gartabex.ep.dao;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.JobPriceDto;

@Component
public class JobPriceDao {

    private final JdbcTemplate template;

    public JobPriceDao(JdbcTemplate template) {
        this.template = template;
    }

    public void addNewPrice(JobPriceDto price) {
        template.update("INSERT INTO job_price (model_id, color, format) VALUES (?, ?, ?)",
                price.getModel(), price.getColor(), price.getFormat());
    }
}
