/*
 * Maintains the user_device_group link table that ties users to device groups, through a
 * JdbcTemplate passed in by Spring. Bindings are added and removed one user and group pair at a
 * time. A group's members are read back by joining the links to the usr table.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.web.dto.UserDeviceGroupBind;
import ru.daltavex.auth.dto.User;

@Component
public class UserDeviceGroupDao {

  private final JdbcTemplate jdbcTemplate;

  public UserDeviceGroupDao(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  public void createBinding(UserDeviceGroupBind udg) {
    jdbcTemplate.update("insert into user_device_group (user_id,device_group_id) values (?,?) ", udg.getUserId(),
        udg.getDeviceGroupId());
  }

  /**
   * Removes every row matching both ids; when none match, zero rows are affected and nothing
   * reports it.
   */
  public void unbind(UserDeviceGroupBind userDeviceGroupBind) {
    jdbcTemplate.update("delete from user_device_group where user_id=? and device_group_id=?",
        userDeviceGroupBind.getUserId(), userDeviceGroupBind.getDeviceGroupId());
  }

  public List<User> getUsersInDeviceGroup(long id) {
    // Columns are aliased (fn, ln) so the row mapper can read them by those names, and each joined
    // row becomes one User.
    return jdbcTemplate.query(" " +
        "select " +
        "usr.id as id, " +
        "first_name as fn," +
        "last_name as ln, " +
        " active," +
        "username from user_device_group as udg " +
        "inner join usr on usr.id=udg.user_id where udg.device_group_id = ?", (rs, rowNum) -> {
      User user = new User();
      user.setId(rs.getLong("id"));
      user.setFirstName(rs.getString("fn"));
      user.setLastName(rs.getString("ln"));
      user.setActive(rs.getBoolean("active"));
      user.setUsername(rs.getString("username"));
      return user;
    }, id);
  }
}
