package ru.gartabex.ep.web.audit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Записывает в журнал приложения каждый вызов, отмеченный {@link Auditable}
 */
@Aspect
@Component
public class AuditAspect {

    private static final Logger log = LoggerFactory.getLogger(AuditAspect.class);

    @Around("@annotation(auditable)")
    public Object audit(ProceedingJoinPoint joinPoint, Auditable auditable) throws Throwable {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String user = authentication == null ? null : authentication.getName();
        boolean success = false;
        try {
            Object result = joinPoint.proceed();
            success = true;
            return result;
        } finally {
            log.info("AUDIT resourceType={} eventType={} action={} user={} success={}",
                    auditable.resourceType(), auditable.eventType(), auditable.action(), user, success);
        }
    }
}
