package ru.gartabex.ep.web;

import static org.assertj.core.api.Assertions.*;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class PrinterControllerTest {
    @Autowired MockMvc mvc;
    @Autowired JdbcTemplate jdbc;
    int a, b, g;

    static MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder rq) {
        return rq.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("epadmin:epadmin".getBytes()));
    }

    @BeforeEach
    void setUp() {
        for (String t : new String[] {"alertLog", "suppliesLog", "device_group_link", "device_groups", "printers"})
            jdbc.update("DELETE FROM " + t);
        jdbc.update("INSERT INTO printers (ip, sn, macAddress, name, counter, state) VALUES "
                + "(INET_ATON('10.0.0.5'), 'SN-A', 'aa:bb', 'A', 100, 1), (INET_ATON('10.0.0.6'), 'SN-B', 'cc:dd', 'B', 7, 0)");
        a = jdbc.queryForObject("SELECT id FROM printers WHERE name = 'A'", Integer.class);
        b = jdbc.queryForObject("SELECT id FROM printers WHERE name = 'B'", Integer.class);
        jdbc.update("INSERT INTO alertLog (devId, prtAlertSeverityLevel, alertEnd) VALUES (?, '4', NULL), (?, '3', NULL), (?, '3', NOW())", a, a, b);
        jdbc.update("INSERT INTO suppliesLog (devId, type, color, val) VALUES "
                + "(?, '3', 'black', '10'), (?, '3', 'cyan', '80'), (?, '3', 'black', '55'), (?, '3', 'cyan', '42,6')", a, a, a, a);
        jdbc.update("INSERT INTO device_groups (name) VALUES ('G')");
        g = jdbc.queryForObject("SELECT id FROM device_groups", Integer.class);
        jdbc.update("INSERT INTO device_group_link (printer_id, group_id) VALUES (?, ?)", a, g);
    }

    @Test
    void listsPrinters() throws Exception {
        mvc.perform(auth(get("/api/v2/printers/get"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.id==" + a + ")].ip").value(contains("10.0.0.5")))
                .andExpect(jsonPath("$[?(@.id==" + a + ")]['sn','mac','counter','state']")
                        .value(contains(Map.of("sn", "SN-A", "mac", "aa:bb", "counter", "100", "state", 1))))
                .andExpect(jsonPath("$[?(@.id==" + b + ")].name").value(contains("B")));
    }

    @Test
    void listsPrintersWithSuppliesAlertsAndGroups() throws Exception {
        String pa = "$[?(@.id==" + a + ")].", pb = "$[?(@.id==" + b + ")].";
        mvc.perform(auth(get("/api/v2/printers/get-with-sup"))).andExpect(status().isOk())
                .andExpect(jsonPath(pa + "severity").value(contains("CRITICAL")))
                .andExpect(jsonPath(pa + "groupIds[*]").value(contains(g)))
                .andExpect(jsonPath(pa + "colorsSupLevel.black.level").value(contains(55)))
                .andExpect(jsonPath(pa + "colorsSupLevel.cyan.level").value(contains(43)))
                .andExpect(jsonPath(pb + "severity").value(contains("NORMAL")))
                .andExpect(jsonPath(pb + "groupIds[*]").value(empty()))
                .andExpect(jsonPath(pb + "colorsSupLevel.*").value(empty()));
    }

    @Test
    void setsAliasDeletesAndAudits(CapturedOutput out) throws Exception {
        mvc.perform(auth(post("/api/v2/printers/set-aliases")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"deviceId\":" + b + ",\"alias\":\"hall\"}")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(auth(delete("/api/v2/printers/delete").param("id", "" + a))).andExpect(status().isOk());
        mvc.perform(auth(get("/api/v2/printers/get")))
                .andExpect(jsonPath("$[*]['id','alias']").value(contains(Map.of("id", b, "alias", "hall"))));
        assertThat(jdbc.queryForObject("SELECT deleted FROM printers WHERE id = ?", Boolean.class, a)).isTrue();
        assertThat(out).contains("AUDIT resourceType=PRINTER eventType=CONFIG_NETWORK_CHANGE action=DELETE user=epadmin success=true");
        // a receipt without a storage is refused inside the annotated method
        assertThatThrownBy(() -> mvc.perform(auth(post("/api/v2/stock/receipt")).contentType(MediaType.APPLICATION_JSON).content("{}")))
                .hasRootCauseInstanceOf(IllegalArgumentException.class);
        assertThat(out).contains("AUDIT resourceType=STOCK eventType=STOCK_MANUAL_CHANGE action=INCREASE user=epadmin success=false");
    }
}
