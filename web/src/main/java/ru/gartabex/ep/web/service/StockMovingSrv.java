package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dao.StockDao;
import ru.gartabex.ep.web.dao.StockLogDao;
import ru.gartabex.ep.web.dto.ChangeType;
import ru.gartabex.ep.web.dto.StockChangeRq;

/**
 * Списание позиции склада на устройство
 */
@Service
public class StockMovingSrv {

    private final StockDao stockDao;
    private final StockLogDao stockLogDao;

    public StockMovingSrv(StockDao stockDao, StockLogDao stockLogDao) {
        this.stockDao = stockDao;
        this.stockLogDao = stockLogDao;
    }

    @Transactional
    public void changeStock(StockChangeRq rq) {
        StockDto stock = stockDao.getStockItem(rq.getItemId(), rq.getStorageId());
        if (stock == null) {
            throw new IllegalArgumentException("Позиция склада не найдена");
        }
        if (rq.getCount() > stock.getItemCount()) {
            throw new IllegalArgumentException("Недостаточно на складе: " + stock.getItemCount() + " шт.");
        }
        stockDao.decreaseStockItem(stock.getId(), rq.getCount());
        stockLogDao.addNewLogItem(StockDto.builder()
                .itemId(rq.getItemId())
                .modifyDate(LocalDateTime.now())
                .requestDescription("Списание: " + rq.getCount() + " шт.")
                .writeOffDevice(rq.getDeviceId())
                .build(), ChangeType.WRITE_OFF);
    }
}
