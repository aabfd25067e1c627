/*
 * Writes stock receipts and their item lines. The receipt is inserted first to get its generated
 * id, and each item line then references that id.
 */
package ru.gartabex.ep.web.dao;

import java.sql.PreparedStatement;
import java.time.LocalDate;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

@Component
public class StockReceiptDao {

    private final JdbcTemplate template;

    public StockReceiptDao(JdbcTemplate template) {
        this.template = template;
    }

    public long addReceipt(int storageId, LocalDate deliveryDate, String comment) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        template.update(connection -> {
            // Naming the id column asks the driver to return that column's generated value, which
            // the key holder collects.
            PreparedStatement statement = connection.prepareStatement(
                    "INSERT INTO stock_receipt(storage_id, delivery_date, comment) VALUES (?, ?, ?)",
                    new String[]{"id"});
            statement.setInt(1, storageId);
            statement.setDate(2, java.sql.Date.valueOf(deliveryDate));
            statement.setString(3, comment);
            return statement;
        }, keyHolder);
        Number key = keyHolder.getKey();
        // If no key comes back, the insert is treated as failed and an exception is thrown rather
        // than returning an id.
        if (key == null) {
            throw new IllegalStateException("Не удалось сохранить поступление");
        }
        return key.longValue();
    }

    public void addReceiptItem(long receiptId, long itemId, long count) {
        // receiptId must come from addReceipt. No check on the item or the count is made here.
        template.update("INSERT INTO stock_receipt_item(receipt_id, item_id, item_count) VALUES (?, ?, ?)",
                receiptId, itemId, count);
    }
}
