package ru.gartabex.ep.web.dao;

import static org.assertj.core.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import ru.daltavex.auth.dto.User;
import ru.gartabex.ep.dto.DeviceGroup;
import ru.gartabex.ep.dto.EpNetwork;
import ru.gartabex.ep.dto.PrintPermissionDto;
import ru.gartabex.ep.web.dto.UserDeviceGroupBind;

@SpringBootTest
class GroupsAndPermissionsDaoTest {
    @Autowired JdbcTemplate jdbc;
    @Autowired DeviceGroupDao groups;
    @Autowired UserDeviceGroupDao userGroups;
    @Autowired IPSDao ips;
    @Autowired UserPrintPermissionDao permissions;

    @BeforeEach
    void setUp() {
        for (String t : new String[] {"device_group_link", "user_device_group", "ips", "device_groups"})
            jdbc.update("DELETE FROM " + t);
        jdbc.update("DELETE FROM usr WHERE id IN (9001, 9002)");
        jdbc.update("INSERT INTO usr (id, username, first_name, last_name, active, print_permission) VALUES "
                + "(9001, 'u1', 'Ann', 'Lee', TRUE, FALSE), (9002, 'u2', 'Bob', 'Ray', FALSE, TRUE)");
    }

    @Test
    void deviceGroupDao() {
        groups.writeDeviceGroup(DeviceGroup.builder().name("g1").description("d1").build());
        groups.writeDeviceGroup(DeviceGroup.builder().name("g2").description("d2").build());
        assertThat(groups.findAll()).extracting(DeviceGroup::getName, DeviceGroup::getDescription, DeviceGroup::isActive)
                .containsExactlyInAnyOrder(tuple("g1", "d1", true), tuple("g2", "d2", true));
        int g1 = jdbc.queryForObject("SELECT id FROM device_groups WHERE name = 'g1'", Integer.class);
        int g2 = jdbc.queryForObject("SELECT id FROM device_groups WHERE name = 'g2'", Integer.class);
        groups.bindDeviceToGroup(101, g1);
        groups.bindDeviceToGroup(101, g2);
        assertThat(groups.getDeviceGroupIds(101)).containsExactlyInAnyOrder(g1, g2);
        assertThat(groups.getDeviceGroupIds(102)).isEmpty();
        groups.unbindDeviceToGroup(101, g2);
        assertThat(groups.getDeviceGroups(101)).extracting(DeviceGroup::getId, DeviceGroup::getName).containsExactly(tuple(g1, "g1"));
    }

    @Test
    void userDeviceGroupDao() {
        userGroups.createBinding(new UserDeviceGroupBind(9001, 7));
        userGroups.createBinding(new UserDeviceGroupBind(9002, 7));
        assertThat(userGroups.getUsersInDeviceGroup(7))
                .extracting(User::getId, User::getUsername, User::getFirstName, User::getLastName, User::isEnabled)
                .containsExactlyInAnyOrder(tuple(9001L, "u1", "Ann", "Lee", true), tuple(9002L, "u2", "Bob", "Ray", false));
        assertThat(userGroups.getUsersInDeviceGroup(8)).isEmpty();
        userGroups.unbind(new UserDeviceGroupBind(9002, 7));
        assertThat(userGroups.getUsersInDeviceGroup(7)).extracting(User::getUsername).containsExactly("u1");
    }

    @Test
    void ipsDao() {
        jdbc.update("INSERT INTO device_groups (name, description) VALUES ('net', 'dn')");
        DeviceGroup g = DeviceGroup.builder().id(jdbc.queryForObject("SELECT id FROM device_groups", Integer.class)).build();
        ips.addIps(EpNetwork.builder().name("n1").netStartString("10.0.0.1").netEndString("10.0.0.9").defaultGroup(g).build());
        int id = jdbc.queryForObject("SELECT id FROM ips", Integer.class);
        assertThat(ips.getAllIPS()).singleElement().extracting(EpNetwork::getNetId, EpNetwork::getName, EpNetwork::getNetStartString,
                        EpNetwork::getNetEndString, EpNetwork::getIsActive, n -> n.getDefaultGroup().getName())
                .containsExactly((long) id, "n1", "10.0.0.1", "10.0.0.9", true, "net");
        assertThat(ips.getIPSbyId(id)).extracting(EpNetwork::getNetId, EpNetwork::getName, n -> n.getDefaultGroup().getDescription())
                .containsExactly((long) id, "n1", "dn");
        ips.updateIps(EpNetwork.builder().netId((long) id).name("n2").netStartString("10.0.0.1").netEndString("10.0.0.5")
                .isActive(false).defaultGroup(g).build());
        assertThat(ips.getIPSbyId(id)).extracting(EpNetwork::getName, EpNetwork::getNetEndString, EpNetwork::getIsActive)
                .containsExactly("n2", "10.0.0.5", false);
        assertThat(ips.getIPSbyId(id + 1000).getNetId()).isNull();
        ips.deleteIps(id);
        assertThat(ips.getAllIPS()).isEmpty();
    }

    @Test
    void userPrintPermissionDao() {
        assertThat(permissions.getAllUserPermission()).filteredOn(p -> p.getId() == 9001 || p.getId() == 9002)
                .extracting(PrintPermissionDto::getUsername, PrintPermissionDto::isPrintPermission)
                .containsExactlyInAnyOrder(tuple("u1", false), tuple("u2", true));
        assertThat(permissions.updatePermission(PrintPermissionDto.builder().id(9001).printPermission(true)
                .colorPrintPermission(true).build())).isEqualTo(1);
        assertThat(permissions.updatePermissionByName(PrintPermissionDto.builder().id(9002)
                .permissionName("duplex_permission").universalResolution(true).build())).isEqualTo(1);
        assertThat(permissions.getAllUserPermission()).filteredOn(p -> p.getId() == 9001 || p.getId() == 9002)
                .extracting(PrintPermissionDto::getUsername, PrintPermissionDto::isPrintPermission,
                        PrintPermissionDto::isColorPrintPermission, PrintPermissionDto::isDuplexPermission)
                .containsExactlyInAnyOrder(tuple("u1", true, true, false), tuple("u2", true, false, true));
        assertThatThrownBy(() -> permissions.updatePermissionByName(PrintPermissionDto.builder().id(9001)
                .permissionName("active = 0, print_permission").build())).isInstanceOf(IllegalArgumentException.class);
    }
}
