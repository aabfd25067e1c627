/*
 * Reads and writes the per-user print, color print and duplex flags stored as columns of the usr
 * table. One query lists the flags for every user, one update sets all three flags for a user id,
 * and another sets a single column chosen by name.
 */
package ru.gartabex.ep.web.dao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.PrintPermissionDto;

@Component
public class UserPrintPermissionDao {

  private final JdbcTemplate jdbcTemplate;

  public UserPrintPermissionDao(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  public List<PrintPermissionDto> getAllUserPermission() {
    List<PrintPermissionDto> permissions = new ArrayList<>();
    // The callback fills the outer list itself and returns null, so the query's own result is
    // ignored; a SQL NULL flag reads as false.
    jdbcTemplate.query("SELECT id, username, print_permission, " +
        "color_print_permission, duplex_permission FROM usr", rs -> {
      while (rs.next()) {
        permissions.add(PrintPermissionDto.builder().id(rs.getInt("id"))
            .username(rs.getString("username"))
            .printPermission(rs.getBoolean("print_permission"))
            .colorPrintPermission(rs.getBoolean("color_print_permission"))
            .duplexPermission(rs.getBoolean("duplex_permission"))
            .build());
      }
      return null;
    });
    return permissions;
  }

  /**
   * Returns the number of rows changed, which is zero when no user has the given id.
   */
  public Integer updatePermission(PrintPermissionDto permission) {
    return jdbcTemplate.update("UPDATE usr SET " +
            "print_permission = ?, color_print_permission = ?, duplex_permission = ?" +
            " WHERE id = ?", permission.isPrintPermission(), permission.isColorPrintPermission(), permission.isDuplexPermission(),
        permission.getId());
  }

  public Integer updatePermissionByName(PrintPermissionDto permission) {
    String permissionName = permission.getPermissionName();
    // the column name goes into the statement text, so only a plain identifier is accepted
    if (permissionName == null || !permissionName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
      throw new IllegalArgumentException("Invalid permission name: " + permissionName);
    }
    String query = "UPDATE usr SET " + permission.getPermissionName() + " = ? WHERE id = ?";
    // The value written to the named column is the DTO's universal-resolution flag.
    return jdbcTemplate.update(query, permission.isUniversalResolution(), permission.getId());
  }
}
