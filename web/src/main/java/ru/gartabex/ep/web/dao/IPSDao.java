/*
 * JDBC access to address ranges stored in the ips table, each with start and end strings, a name,
 * an active flag and a default device group. Reads join the default group and map both into one
 * EpNetwork, so a range whose default_group matches no group row is not returned. Writes take the
 * group id from the nested DeviceGroup, so that group must be set.
 */
package ru.gartabex.ep.web.dao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dto.DeviceGroup;
import ru.gartabex.ep.dto.EpNetwork;

@Component
public class IPSDao {

    private final JdbcTemplate jdbcTemplate;

    public IPSDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public EpNetwork getIPSbyId(int id) {
        // The object is built empty before the query and filled in by the callback. When no row
        // matches, the caller gets this empty object rather than null.
        EpNetwork network = EpNetwork.builder().build();
        jdbcTemplate.query("SELECT * FROM ips JOIN am.device_groups dg on ips.default_group = dg.id WHERE ips.id = ?", rs -> {
            // Only the first row is mapped; any further rows are ignored.
            if (rs.next()) {
                network.setNetId(rs.getLong("ips.id"));
                network.setName(rs.getString("ips.name"));
                network.setNetStartString(rs.getString("ips.ip_from"));
                network.setNetEndString(rs.getString("ips.ip_to"));
                network.setIsActive(rs.getBoolean("ips.is_active"));
                network.setDefaultGroup(DeviceGroup.builder()
                        .id(rs.getInt("dg.id"))
                        .name(rs.getString("dg.name"))
                        .description(rs.getString("dg.description"))
                        .active(rs.getBoolean("dg.is_active"))
                        .build());
            }
            // The extractor's return value is discarded, because the result travels through the
            // captured network object.
            return null;
        }, id);
        return network;
    }

    public List<EpNetwork> getAllIPS() {
        List<EpNetwork> networks = new ArrayList<>();
        // Each column gets a distinct alias because both tables have id, name and is_active
        // columns, and the mapping reads values by alias.
        jdbcTemplate.query("SELECT ips.id ips_id, ips.name ips_name, ips.ip_from ips_from, ips.ip_to ips_to, ips.is_active ips_is_active, " +
                "dg.id dg_id, dg.name dg_name , dg.description dg_description, dg.is_active dg_is_active " +
                "FROM ips " +
                "JOIN device_groups dg on ips.default_group = dg.id", rs -> {
            while (rs.next()) {
                networks.add(EpNetwork.builder().netId(rs.getLong("ips_id"))
                        .name(rs.getString("ips_name"))
                        .netStartString(rs.getString("ips_from"))
                        .netEndString(rs.getString("ips_to"))
                        .isActive(rs.getBoolean("ips_is_active"))
                        .defaultGroup(DeviceGroup.builder()
                                .id(rs.getInt("dg_id"))
                                .name(rs.getString("dg_name"))
                                .description(rs.getString("dg_description"))
                                .active(rs.getBoolean("dg_is_active"))
                                .build()).build());
            }
            return null;
        });
        return networks;
    }

    public void addIps(EpNetwork network) {
        // is_active is not written here, so a new range starts with whatever the table assigns. Of
        // the methods in this class, only updateIps sets it.
        jdbcTemplate.update("INSERT INTO ips(ip_from, ip_to,name, default_group) VALUES (?,?,?,?)",
                network.getNetStartString(), network.getNetEndString(), network.getName(), network.getDefaultGroup().getId());
    }

    public void updateIps(EpNetwork network) {
        jdbcTemplate.update("UPDATE ips SET ip_from = ?, ip_to = ?, name = ?, is_active = ?, default_group=? WHERE id = ?",
                network.getNetStartString(), network.getNetEndString(), network.getName(), network.getIsActive(),
                network.getDefaultGroup().getId(), network.getNetId());
    }

    public void deleteIps(int id) {
        jdbcTemplate.update("DELETE FROM ips WHERE id = ?", id);
    }
}
