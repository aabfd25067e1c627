/*
 * JDBC access to the stock_log table. It reads entries within a time window, appends entries
 * tagged with a change type, and rewrites an entry's core fields by id.
 */
package ru.gartabex.ep.web.dao;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dto.ChangeType;

@Component
public class StockLogDao {

    private final JdbcTemplate template;

    public StockLogDao(JdbcTemplate template) {
        this.template = template;
    }

    public List<StockDto> getLogByDate(LocalDateTime start, LocalDateTime end) {
        // Both bounds are exclusive, so an entry stamped exactly at start or at end is left out.
        return template.query("SELECT * FROM stock_log WHERE request_date > ? AND request_date < ?", rs -> {
            List<StockDto> stocks = new ArrayList<>();
            while (rs.next()) {
                stocks.add(StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .modifyDate(rs.getTimestamp("request_date").toLocalDateTime())
                        .requestDescription(rs.getString("request_description"))
                        .writeOffDevice(rs.getLong("write_off_device"))
                        .build());
            }
            return stocks;
        }, start, end);
    }

    public void addNewLogItem(StockDto stock, ChangeType changeType) {
        // The DTO's modifyDate becomes request_date. The change type is stored by its enum name,
        // so renaming a constant changes what new rows contain.
        template.update("INSERT INTO stock_log(item_id, request_date, request_description, write_off_device, change_type) VALUES (?, ?, ?, ?, ?)",
                stock.getItemId(),
                stock.getModifyDate(),
                stock.getRequestDescription(),
                stock.getWriteOffDevice(),
                changeType.name());
    }

    public void updateLogItem(StockDto stock) {
        // change_type is not touched, so an entry keeps the type it was logged with.
        template.update("UPDATE stock_log SET item_id = ?, request_date = ?, request_description = ?, write_off_device = ? WHERE id = ?",
                stock.getItemId(),
                stock.getModifyDate(),
                stock.getRequestDescription(),
                stock.getWriteOffDevice(),
                stock.getId());
    }
}
