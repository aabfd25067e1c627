package ru.gartabex.ep.web.service;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dao.NomenclatureDao;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dao.StockLogDao;
import ru.gartabex.ep.web.dao.StockReceiptDao;
import ru.gartabex.ep.web.dao.StorageDao;
import ru.gartabex.ep.web.dto.ChangeType;
import ru.gartabex.ep.web.dto.StockReceiptItemRq;
import ru.gartabex.ep.web.dto.StockReceiptRq;

@Component
public class StockReceiptService {

    private final StorageDao storageDao;
    private final NomenclatureDao nomenclatureDao;
    private final StockDao stockDao;
    private final StockLogDao stockLogDao;
    private final StockReceiptDao stockReceiptDao;

    public StockReceiptService(StorageDao storageDao, NomenclatureDao nomenclatureDao, StockDao stockDao,
            StockLogDao stockLogDao, StockReceiptDao stockReceiptDao) {
        this.storageDao = storageDao;
        this.nomenclatureDao = nomenclatureDao;
        this.stockDao = stockDao;
        this.stockLogDao = stockLogDao;
        this.stockReceiptDao = stockReceiptDao;
    }

    @Transactional
    public void receive(StockReceiptRq request) {
        if (request.getStorageId() == null) {
            throw new IllegalArgumentException("Укажите склад");
        }
        if (request.getDeliveryDate() == null) {
            throw new IllegalArgumentException("Укажите дату поставки");
        }
        if (request.getItems() == null || request.getItems().isEmpty()) {
            throw new IllegalArgumentException("Добавьте позиции поступления");
        }

        if (storageDao.getStorage(request.getStorageId()) == null) {
            throw new IllegalArgumentException("Склад не найден");
        }

        Map<Long, Long> merged = new LinkedHashMap<>();
        for (StockReceiptItemRq item : request.getItems()) {
            if (item.getNomenclatureId() == null || item.getNomenclatureId() <= 0) {
                throw new IllegalArgumentException("Укажите номенклатуру");
            }
            if (item.getCount() == null || item.getCount() <= 0) {
                throw new IllegalArgumentException("Количество должно быть больше нуля");
            }
            if (nomenclatureDao.getNomenclature(item.getNomenclatureId()) == null) {
                throw new IllegalArgumentException("Номенклатура не найдена");
            }
            merged.merge(item.getNomenclatureId(), item.getCount(), Long::sum);
        }

        final String comment = request.getComment() == null ? null : request.getComment().trim();
        final String commentText = comment == null || comment.isEmpty() ? null : comment;
        long receiptId = stockReceiptDao.addReceipt(request.getStorageId(), request.getDeliveryDate(), commentText);

        for (Map.Entry<Long, Long> e : merged.entrySet()) {
            long nomenclatureId = e.getKey();
            long count = e.getValue();
            stockReceiptDao.addReceiptItem(receiptId, nomenclatureId, count);

            StockDto existing = stockDao.getStockItem(nomenclatureId, request.getStorageId().intValue());
            if (existing == null) {
                stockDao.addNewStockItem(StockDto.builder()
                        .itemId(nomenclatureId)
                        .itemCount(count)
                        .storageId(request.getStorageId())
                        .build());
            } else {
                stockDao.increaseItemCount(existing.getId(), count);
            }

            stockLogDao.addNewLogItem(StockDto.builder()
                    .itemId(nomenclatureId)
                    .itemCount(count)
                    .modifyDate(request.getDeliveryDate().atStartOfDay())
                    .requestDescription(toLogDescription(count, commentText))
                    .build(), ChangeType.MANUAL);
        }
    }

    private static String toLogDescription(long count, String comment) {
        String base = "Поступление: " + count + " шт.";
        if (comment != null) {
            base = base + ". " + comment;
        }
        if (base.length() > 200) {
            return base.substring(0, 200);
        }
        return base;
    }
}
