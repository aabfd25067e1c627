/*
 * JDBC access to the stock table, where each row holds a count of one item in one storage. Lookups
 * return a single row by item, or by item and storage. The list joins item and storage names for
 * display. Counts change either through a full update or through relative increases and decreases
 * done in SQL.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;

@Component
public class StockDao {

    private final JdbcTemplate template;

    public StockDao(JdbcTemplate template) {
        this.template = template;
    }

    public void addNewStockItem(StockDto stock) {
        template.update("INSERT INTO stock(item_id, item_count, storage_id) VALUES (?, ?, ?)",
                stock.getItemId(),
                stock.getItemCount(),
                stock.getStorageId());
    }

    public StockDto getStockItem(Integer itemId) {
        // The lookup matches on item alone, so when the item sits in several storages the first
        // row the database returns wins. No row gives null. modify_date is converted directly, so
        // it must be set on the row.
        return template.query("SELECT * FROM stock WHERE item_id = ?", rs -> {
            StockDto stock = null;
            if (rs.next()) {
                stock = StockDto.builder()
                        .id(rs.getInt("id"))
                        .itemId(rs.getInt("item_id"))
                        .itemCount(rs.getLong("item_count"))
                        .modifyDate(rs.getTimestamp("modify_date").toLocalDateTime())
                        .storageId(rs.getInt("storage_id"))
                        .build();
            }
            return stock;
        }, itemId);
    }

    public StockDto getStockItem(long itemId, int storageId) {
        // Returns null when the item has no row in that storage. modify_date is not read, so it
        // stays unset in the result.
        return template.query("SELECT * FROM stock WHERE item_id = ? AND storage_id = ?", rs -> {
            if (!rs.next()) {
                return null;
            }
            return StockDto.builder()
                    .id(rs.getInt("id"))
                    .itemId(rs.getInt("item_id"))
                    .itemCount(rs.getLong("item_count"))
                    .storageId(rs.getInt("storage_id"))
                    .build();
        }, itemId, storageId);
    }

    public void updateItem(StockDto stock) {
        // modify_date is stamped by the database clock, not taken from the DTO. item_id cannot
        // change through this update.
        template.update("UPDATE stock SET item_count = ?, modify_date = now(), storage_id = ? WHERE id = ?",
                stock.getItemCount(),
                stock.getStorageId(),
                stock.getId());
    }

    public List<StockDto> getStockItems() {
        // Inner joins drop any stock row whose item or storage has no match, and modify_date is
        // not selected.
        return template.query("SELECT stock.id as id, stock.item_id, n.item_name, stock.item_count, " +
                "stock.storage_id, " +
                " n.custom_description, st.storage_name, n.vendor, n.bar_code " +
                " FROM stock join nomenclature n on n.id = stock.item_id " +
                " join storage st on stock.storage_id = st.id",
                ((rs, num) -> StockDto.builder().
                        id(rs.getInt("id")).
                        itemId(rs.getInt("item_id")).
                        itemCount(rs.getLong("item_count")).
                        storageId(rs.getInt("storage_id"))
                        .storageName(rs.getString("storage_name"))
                        .vendorName(rs.getString("vendor"))
                        .article(rs.getString("bar_code"))
                        .requestDescription(firstNonBlank(rs.getString("item_name"), rs.getString("custom_description")))
                        .build()
                ));
    }

    public void decreaseStockItem(long stockId, long count) {
        // The arithmetic runs in SQL on the current value, so no prior read is needed. Unlike the
        // increase, it leaves modify_date unchanged.
        template.update("update stock set item_count = item_count - ? where id = ?", count, stockId);
    }

    public void increaseItemCount(long stockId, long count) {
        template.update("update stock set item_count = item_count + ?, modify_date = now() where id = ?", count, stockId);
    }

    private static String firstNonBlank(String first, String second) {
        // A null or whitespace-only first value falls back to the second. For example, ("  ",
        // "Toner") gives "Toner", and ("Drum", null) gives "Drum".
        return (first == null || first.trim().isEmpty()) ? second : first;
    }
}
