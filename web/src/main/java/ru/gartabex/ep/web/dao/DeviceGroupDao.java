/*
 * JDBC access to device groups and to the link table that ties devices to groups. Groups are
 * created and listed directly. Membership is added or removed one device-group pair at a time and
 * read back either as full groups or as bare ids, both through the same subquery on the link
 * table.
 */
package ru.gartabex.ep.web.dao;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.DeviceGroup;

@Component
@RequiredArgsConstructor
public class DeviceGroupDao {

    private final JdbcTemplate jdbcTemplate;


    public void writeDeviceGroup(DeviceGroup deviceGroup) {
        // Only name and description are supplied. The id and is_active values that the finders
        // read back are not set by this insert.
        jdbcTemplate.update("insert into device_groups (name, description) VALUES (?, ?)",
                deviceGroup.getName(),
                deviceGroup.getDescription());
    }

    public List<DeviceGroup> findAll() {
        return jdbcTemplate.query("select * from device_groups",
                (rs, rowNum) -> DeviceGroup.builder()
                        .id(rs.getInt("id"))
                        .name(rs.getString("name"))
                        .active(rs.getBoolean("is_active"))
                        .description(rs.getString("description"))
                        .build());
    }

    public void bindDeviceToGroup(long deviceId, long groupId) {
        jdbcTemplate.update("insert into device_group_link (printer_id, group_id) " +
                "values (?, ?)", deviceId, groupId);
    }

    public void unbindDeviceToGroup(long deviceId, long groupId) {
        // Deletes only the exact pair. An absent pair affects zero rows and raises no error.
        jdbcTemplate.update("delete from device_group_link where printer_id = ? and group_id = ?", deviceId, groupId);
    }

    public List<DeviceGroup> getDeviceGroups(long deviceId) {
        // A device with no links yields an empty list. Because the match is an IN subquery, each
        // group appears once even if the same pair is linked twice.
        return jdbcTemplate.query("select * from device_groups where id in (select group_id from device_group_link where printer_id = ?)",
                (rs, rowNum) -> DeviceGroup.builder()
                        .id(rs.getInt("id"))
                        .name(rs.getString("name"))
                        .active(rs.getBoolean("is_active"))
                        .description(rs.getString("description"))
                        .build(), deviceId);
    }

    public List<Integer> getDeviceGroupIds(long deviceId) {
        return jdbcTemplate.queryForList("select device_groups.id from device_groups " +
                        "where id in (select group_id from device_group_link where printer_id = ?)",
                Integer.class, deviceId);
    }
}
