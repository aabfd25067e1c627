/*
 * Grants the ADMIN role to a configured login once the application has started, and only when the
 * init-user property is on. Readiness triggers one SQL insert that looks the user and the role up
 * by name, so a missing user or a missing ADMIN role simply inserts nothing.
 */
package ru.gartabex.ep.web.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Ensures init user has ADMIN role assigned after application startup.
 */
@Component
public class InitUserAdminRoleConfigurer {
    private static final Logger log = LoggerFactory.getLogger(InitUserAdminRoleConfigurer.class);
    /**
     * The NOT EXISTS clause keeps later startups from adding a second link: once the pair exists,
     * zero rows are written. The third column is always filled with NULL.
     */
    private static final String ASSIGN_ADMIN_ROLE_SQL =
            "INSERT INTO users_roles (user_id, role_id, roles) " +
                    "SELECT u.id, r.id, NULL " +
                    "FROM usr u " +
                    "JOIN role r ON r.name = 'ADMIN' " +
                    "WHERE u.username = ? " +
                    "AND NOT EXISTS (" +
                    "    SELECT 1 FROM users_roles ur " +
                    "    WHERE ur.user_id = u.id AND ur.role_id = r.id" +
                    ")";

    private final JdbcTemplate jdbcTemplate;

    @Value("${lino.auth.user.init:false}")
    private boolean userInit;

    @Value("${lino.auth.user.login:epadmin}")
    private String initUserLogin;

    public InitUserAdminRoleConfigurer(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @EventListener(ApplicationReadyEvent.class)
    public void ensureInitUserHasAdminRole() {
        if (!userInit) {
            return;
        }
        // The update returns the number of rows written, 1 on first assignment and 0 otherwise, so
        // only a real assignment is logged.
        int inserted = jdbcTemplate.update(ASSIGN_ADMIN_ROLE_SQL, initUserLogin);
        if (inserted > 0) {
            log.info("Assigned ADMIN role to init user '{}'", initUserLogin);
        }
    }
}
