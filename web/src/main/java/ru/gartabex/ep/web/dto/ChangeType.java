package ru.gartabex.ep.web.dto;

/**
 * Тип изменения склада в stock_log
 */
public enum ChangeType {
    MANUAL, WRITE_OFF
}
