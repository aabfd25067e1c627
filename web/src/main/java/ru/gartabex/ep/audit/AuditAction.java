package ru.gartabex.ep.audit;

public enum AuditAction {
    CREATE, UPDATE, DELETE, INCREASE
}
