package ru.gartabex.ep.audit;

public enum AuditEventType {
    CONFIG_NETWORK_CHANGE, STOCK_MANUAL_CHANGE
}
