/*
 * REST endpoints for stock records: add, read, list, update and receive stock, plus a move
 * operation. Single-row reads and writes go straight to the stock DAO, while moves and receipts go
 * to their own services. Add, update and receipt carry audit annotations. Move has none and
 * reports its outcome in the response body instead.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dto.StockChangeRq;
import ru.gartabex.ep.web.dto.StockChangeRs;
import ru.gartabex.ep.web.dto.StockReceiptRq;
import ru.gartabex.ep.web.service.StockMovingSrv;
import ru.gartabex.ep.web.service.StockReceiptService;

@RestController
@RequestMapping("/api/v2/stock")
@AllArgsConstructor
public class StockController {

    /**
     * The three final fields are injected through the constructor that Lombok generates.
     */
    private final StockDao stockDao;

    private final StockMovingSrv stockMovingSrv;

    private final StockReceiptService stockReceiptService;

    @Auditable(
            resourceType = "STOCK",
            eventType = AuditEventType.STOCK_MANUAL_CHANGE,
            action = AuditAction.CREATE
    )
    @PostMapping("/add")
    public void addStock(@RequestBody StockDto stock) {
        stockDao.addNewStockItem(stock);
    }

    @GetMapping("/get")
    public StockDto getStockByItemId(@RequestParam Integer itemId) {
        // Returns the first row found for the item across all storages, or null when the item has
        // no row.
        return stockDao.getStockItem(itemId);
    }

    @Auditable(
            resourceType = "STOCK",
            eventType = AuditEventType.STOCK_MANUAL_CHANGE,
            action = AuditAction.UPDATE
    )
    @PatchMapping("/update")
    public void updateStock(@RequestBody StockDto stock) {
        stockDao.updateItem(stock);
    }

    @GetMapping("/list")
    public List<StockDto> getStocks() {
        // Every joined row is loaded first and then filtered in Java. Only entries with a count
        // above zero are returned, so an item at 0 drops out of the list.
        return stockDao.getStockItems().stream().filter(one -> one.getItemCount() > 0).collect(Collectors.toList());
    }

    @PostMapping("/move")
    public ResponseEntity<StockChangeRs> moveStock(@RequestBody StockChangeRq changeRq) {
        // Any failure becomes a 200 response whose body holds the exception message, so callers
        // must check the body rather than the status.
        try {
            stockMovingSrv.changeStock(changeRq);
            return ResponseEntity.ok(StockChangeRs.success());
        } catch (Exception e) {
            return ResponseEntity.ok(StockChangeRs.error(e.getMessage()));
        }
    }

    @Auditable(
            resourceType = "STOCK",
            eventType = AuditEventType.STOCK_MANUAL_CHANGE,
            action = AuditAction.INCREASE
    )
    @PostMapping("/receipt")
    public void receiveStock(@RequestBody StockReceiptRq request) {
        stockReceiptService.receive(request);
    }
}
