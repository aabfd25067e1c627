package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.CounterReportItem;

@Component
public class ReportDao {

    private final JdbcTemplate template;

    public ReportDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<CounterReportItem> getCounterReport(LocalDateTime dateStart, LocalDateTime dateEnd) {
        return template.query("SELECT printers.id AS devId, printers.name AS devName, INET_NTOA(printers.ip) AS devIp, "
                        + "zap1.re, zap1.st, zap1.fn FROM printers INNER JOIN (SELECT idDev, MAX(counterValue) AS fn, "
                        + "MIN(counterValue) AS st, (MAX(counterValue) - MIN(counterValue)) AS re FROM counterLog "
                        + "WHERE timeSetValue > ? AND timeSetValue < ? GROUP BY idDev) zap1 ON zap1.idDev = printers.id "
                        + "ORDER BY re DESC",
                (rs, num) -> CounterReportItem.builder()
                        .devId(rs.getInt("devId"))
                        .devName(rs.getString("devName"))
                        .devIp(rs.getString("devIp"))
                        .st(rs.getLong("st"))
                        .fn(rs.getLong("fn"))
                        .re(rs.getLong("re"))
                        .build(), dateStart, dateEnd);
    }
}
