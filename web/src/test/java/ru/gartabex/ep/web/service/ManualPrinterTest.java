package ru.gartabex.ep.web.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.IOException;
import java.net.DatagramSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import ru.gartabex.ep.allscan.SqlExec;
import ru.gartabex.ep.stub.PrinterStub;

/**
 * Ручное добавление принтера: /api/printer/manual/check и /save против заглушки принтера (stubs/), и SqlExec
 */
@SpringBootTest
@AutoConfigureMockMvc
class ManualPrinterTest {

    private static PrinterStub stub;
    private static int port;

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private SqlExec sqlExec;

    @BeforeAll
    static void startStub() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        stub = new PrinterStub("printer.oids", port, 9100, PrinterStub.COMMUNITY,
                PrinterStub.V3_USER, "SHA", PrinterStub.AUTH_PASSWORD, "AES", PrinterStub.PRIV_PASSWORD);
        stub.start();
    }

    @AfterAll
    static void stopStub() throws IOException {
        stub.close();
    }

    @BeforeEach
    void clean() {
        for (String table : new String[] {"printers", "device_model", "job_price", "counterLog", "logs",
                "snmp_credential", "device_group_link", "device_groups", "ips"}) {
            jdbc.update("DELETE FROM " + table);
        }
    }

    private ResultActions call(String path, String body) throws Exception {
        return mvc.perform(post("/api/printer/manual/" + path).with(httpBasic("epadmin", "epadmin"))
                .contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void checkReadsDeviceOverV2cAndV3() throws Exception {
        call("check", "{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"community\":\"public\"}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.device.name").value("Xerox VersaLink C405"))
                .andExpect(jsonPath("$.device.sn").value("3391234567"))
                .andExpect(jsonPath("$.device.mac").value("9c:93:4e:12:34:56"))
                .andExpect(jsonPath("$.device.vendor").value(253))
                .andExpect(jsonPath("$.device.counter").value("123456"))
                .andExpect(jsonPath("$.device.printTech").value("4"))
                .andExpect(jsonPath("$.device.colorPrint").value("4"));
        call("check", "{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"snmpVersion\":\"v3\",\"login\":\"stubuser\","
                + "\"password\":\"authpass123\",\"authEncryptProtocol\":\"SHA\",\"exchangePassword\":\"privpass123\","
                + "\"exchangeEncryptionProtocol\":\"AES\"}")
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.device.sn").value("3391234567"));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM printers", Integer.class)).isZero();
    }

    @Test
    void checkRefusesWrongCommunityAndClosedPorts() throws Exception {
        call("check", "{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"community\":\"wrong\"}")
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.startsWith("Ошибка сбора данных с устройства")));
        call("check", "{\"ip\":\"127.0.0.2\",\"port\":" + port + "}")
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("Устройство недоступно"));
    }

    @Test
    void saveStoresPrinterModelPriceCredentialsAndGroupOnce() throws Exception {
        jdbc.update("INSERT INTO device_groups (id, name) VALUES (7, 'Офис')");
        String rq = "{\"ip\":\"127.0.0.1\",\"port\":" + port + ",\"community\":\"public\",\"groupId\":7}";
        call("save", rq).andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.message").value("Принтер сохранён"));
        call("check", rq.replace("}", ",\"needSave\":true}"))
                .andExpect(jsonPath("$.message").value("Принтер уже есть в системе"));

        assertThat(jdbc.queryForMap("SELECT INET_NTOA(p.ip) ip, p.sn, p.vendor, p.counter, m.name "
                + "FROM printers p JOIN device_model m ON m.id = p.model_id"))
                .containsEntry("ip", "127.0.0.1").containsEntry("sn", "3391234567").containsEntry("vendor", 253)
                .containsEntry("counter", 123456).containsEntry("name", "Xerox VersaLink C405");
        int id = jdbc.queryForObject("SELECT id FROM printers", Integer.class);
        assertThat(jdbc.queryForObject("SELECT model_id FROM job_price", Integer.class))
                .isEqualTo(jdbc.queryForObject("SELECT model_id FROM printers", Integer.class));
        assertThat(jdbc.queryForObject("SELECT counterValue FROM counterLog WHERE idDev = ?", Integer.class, id)).isEqualTo(123456);
        assertThat(jdbc.queryForObject("SELECT text FROM logs WHERE devid = ?", String.class, id)).isEqualTo("Find new printer");
        assertThat(jdbc.queryForObject("SELECT community FROM snmp_credential WHERE printer_id = ?", String.class, id)).isEqualTo("public");
        assertThat(jdbc.queryForList("SELECT group_id FROM device_group_link WHERE printer_id = ?", Integer.class, id)).containsOnly(7);
    }

    @Test
    void sqlExecFindsUpdatesAndListsPrinters() throws Exception {
        jdbc.update("INSERT INTO ips (ip_from, ip_to, default_group) VALUES ('10.0.0.1', '10.0.0.254', 3)");
        assertThat(sqlExec.getNets()).singleElement().satisfies(net -> {
            assertThat(net.getNetStart()).isEqualTo(167772161L);
            assertThat(net.getNetEnd()).isEqualTo(167772414L);
            assertThat(net.getDefaultGroup().getId()).isEqualTo(3);
        });

        ru.gartabex.ep.dto.Device device = new ru.gartabex.ep.dto.Device();
        device.setIp("10.0.0.5");
        device.setName("HP LaserJet");
        device.setSn("SN1");
        device.setMac("aa:bb");
        sqlExec.processingData(device);
        int id = device.getId();
        assertThat(sqlExec.getDevInBase()).containsEntry(id, "SN1/aa:bb");

        assertThat(sqlExec.checkInBase("SN1", "aa:bb", "10.0.0.6")).isEqualTo(id);
        assertThat(jdbc.queryForMap("SELECT INET_NTOA(ip) ip, macAddress, state FROM printers WHERE id = ?", id))
                .containsEntry("ip", "10.0.0.6").containsEntry("macAddress", "aa:bb");
        assertThat(jdbc.queryForList("SELECT text FROM logs WHERE devid = ?", String.class, id))
                .containsExactly("Find new printer", "Changed IP!!! 10.0.0.6");
        assertThat(sqlExec.checkInBase("", "aa:bb", "10.0.0.6")).isEqualTo(id);
        assertThat(sqlExec.checkInBase("NOPE", "", "10.0.0.6")).isZero();

        sqlExec.setState("SN1", "aa:bb", 0);
        assertThat(sqlExec.getDevInBase()).doesNotContainKey(id);
        sqlExec.setState(id, 1);
        assertThat(sqlExec.getDevInBase()).containsKey(id);

        // found by MAC alone, or by serial number with no MAC on either side: marked online again
        sqlExec.setState(id, 0);
        assertThat(sqlExec.checkInBase("", "aa:bb", "10.0.0.6")).isEqualTo(id);
        assertThat(sqlExec.getDevInBase()).containsKey(id);
        sqlExec.setState(id, 0);
        jdbc.update("UPDATE printers SET macAddress = NULL WHERE id = ?", id);
        assertThat(sqlExec.checkInBase("SN1", null, "10.0.0.6")).isEqualTo(id);
        assertThat(sqlExec.getDevInBase()).containsKey(id);
    }
}
