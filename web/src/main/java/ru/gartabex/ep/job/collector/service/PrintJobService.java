package ru.gartabex.ep.job.collector.service;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.PrintJob;

/**
 * Задания печати (таблица print_job)
 */
@Service
public class PrintJobService {

    private final JdbcTemplate template;

    public PrintJobService(JdbcTemplate template) {
        this.template = template;
    }

    public List<PrintJob> getReportByDate(LocalDateTime dateStart, LocalDateTime dateEnd) {
        return template.query("SELECT pj.device_id, p.name, pj.job_owner, pj.job_end_time FROM print_job pj "
                        + "LEFT JOIN printers p ON p.id = pj.device_id "
                        + "WHERE pj.job_end_time >= ? AND pj.job_end_time <= ? ORDER BY pj.job_end_time",
                (rs, num) -> PrintJob.builder()
                        .deviceId(rs.getObject("device_id", Long.class))
                        .devName(rs.getString("name"))
                        .jobOwner(rs.getString("job_owner"))
                        .jobEndTime(rs.getTimestamp("job_end_time").toLocalDateTime())
                        .build(), dateStart, dateEnd);
    }
}
