package ru.gartabex.ep.web.srv;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.function.Function;

import org.json.simple.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/** Page queries of JdbcSqlInit and SqlInit on two printers. */
@SpringBootTest
class PageQueriesTest {
    static final String NAME = "Kyo<'1", ESC = "Kyo&lt;&#39;1";
    static SqlInit s;
    @Autowired JdbcTemplate jdbc;
    @Autowired JdbcSqlInit j;

    @BeforeEach
    void seed() {
        if (s == null) s = new SqlInit(jdbc);
        for (String t : List.of("printers", "suppliesLog", "counterLog", "alertLog", "ips")) jdbc.update("DELETE FROM " + t);
        jdbc.update("UPDATE properties SET prop_value = IF(parameter = 'timeZone', '3', '10') WHERE parameter IN ('timeZone', 'alertSupp')");
        jdbc.update("INSERT INTO printers (id, name, sn, ip, macAddress, vendor, state, date_born, counter) VALUES"
                + " (1, ?, ' SN1 ', INET_ATON('10.0.0.5'), 'aa:bb', 11, 1, '2024-03-01 10:00:00', 2100),"
                + " (2, 'P2', 'SN2', INET_ATON('10.0.0.6'), 'cc:dd', 0, 0, '2024-03-01 10:00:00', 70)", NAME);
        // devId, type, colour, value, supply serial, day: black 100-80-60, replaced (A1 -> B2) 100-90; cyan 50-5; waste toner
        for (String r : List.of("1,3,black,100,A1,1", "1,3,black,80,A1,2", "1,3,black,60,A1,3", "1,3,black,100,B2,4",
                "1,3,black,90,B2,5", "1,3,cyan,50,C1,1", "1,3,cyan,5,C1,5", "1,4,waste,70,W,1", "2,3,black,40,D,1", "2,3,black,30,D,2")) {
            String[] f = r.split(",");
            jdbc.update("INSERT INTO suppliesLog (devId, type, color, val, snSupp, description, timeInsert) VALUES (?,?,?,?,?,?,?)",
                    f[0], f[1], f[2], f[3], f[4], f[2] + " toner", "2024-03-0" + f[5] + " 10:00:00");
        }
        jdbc.update("INSERT INTO counterLog (idDev, counterValue, timeSetValue) VALUES (1, 1000, '2024-03-01 09:00'),"
                + " (1, 1500, '2024-03-03 09:00'), (1, 2100, '2024-03-05 09:00'), (2, 50, '2024-03-01 09:00'), (2, 70, '2024-03-04 09:00')");
        jdbc.update("INSERT INTO alertLog (devId, TimeInsert, prtAlertTrainingLevel, prtAlertDescription, alertEnd) VALUES"
                + " (1, '2024-03-02 10:00', '4', 'Toner <low>', NULL), (1, '2024-03-01 10:00', '4', 'Door open', '2024-03-01 11:00'),"
                + " (1, '2024-02-01 10:00', '3', 'Old', NULL), (2, '2024-03-02 10:00', '3', 'Other', NULL)");
    }

    @Test
    void deviceList() throws Exception {
        for (String html : List.of(j.getDevListHtml(), s.getDevListHtml())) {
            assertThat(html).startsWith("<div id='dev_1' class='elem on'").doesNotContain(NAME).contains(
                    "<img src='images/alert.png'  title='Toner &lt;low&gt;' class='status'>",
                    "title='" + ESC + "'>" + ESC + "</div>", "<td>2100</td></tr><tr><td>10.0.0.5</td>",
                    "data-value='90' data-lowToner='false' data-color='black'", "data-value='5' data-lowToner='true' data-color='cyan'",
                    "<div id='dev_2' class='elem off'", "<img src='images/down.png' title='Offline'");
        }
        assertThat(j.getDevListArr()).isEqualTo(s.getDevListArr()).containsKeys("1", "2");
        assertThat((List<Object>) j.getDevListArr().get("1")).containsSubsequence("aa:bb", "11", NAME, "SN1", "10.0.0.5")
                .contains("2024-03-01 13:00:00", "HP");
        assertThat(j.getParamForDevInfo(1)).isEqualTo(s.getParamForDevInfo(1))
                .containsEntry("ip", "10.0.0.5").containsEntry("name", NAME).containsEntry("sn", " SN1 ").containsEntry("mac", "aa:bb");
    }

    @Test
    void settings() throws Exception {
        assertThat(j.getPropHtml()).isEqualTo(s.getPropHtml()).contains("Часовой пояс, ч</td>", "id='timeZone' value='3'", "id='alertSupp' value='10'");
        j.setParam("alertSupp", "15");
        assertThat(s.getParam("alertSupp")).isEqualTo(15);
        s.setParam("alertSupp", "10");
        assertThat(j.getParam("alertSupp")).isEqualTo(10);
    }

    @Test
    void supplies() throws Exception {
        assertThat(j.getCodeDescr("PrtMarkerSuppliesType")).isEqualTo(s.getCodeDescr("PrtMarkerSuppliesType")).hasSize(22).containsEntry("3", "Тонер");
        jdbc.update("UPDATE suppliesLog SET val = '40,0' WHERE devId = 2 AND val = '40'"); // a first reading with a decimal comma
        String jr = j.getSupReportsInDev(1), sr = s.getSupReportsInDev(1);
        for (String r : List.of(jr, sr))
            assertThat(r).contains("<b>Тонер</b></td><td>black</td><td> Использовано  0.5 ед.", "<b>Тонер</b></td><td>cyan</td><td> Использовано  0.45 ед.",
                    "<tr class='changeS'><td colspan='3'>Замены</td></tr>", "</td><td>60.0% -> 100.0%  (A1-").doesNotContain("waste");
        assertThat(jr).contains("(За переиод с 2024-03-01 10:00:00)", "<td>2024-03-04 10:00:00</td>", "(A1-->>B2)");
        assertThat(sr).contains("(За переиод с 2024-03-01 13:00:00)", "<td>2024-03-04 13:00:00</td>", "(A1--&gt;&gt;B2)");
        assertThat(j.getSupReportsAllDev()).isEqualTo(ESC + "<br>" + jr + "P2<br>" + j.getSupReportsInDev(2)).contains("0.1 ед.");
        assertThat(s.getSupReportsAllDev()).isEqualTo(ESC + "<br>" + sr + "P2<br>" + s.getSupReportsInDev(2));
        assertThat(j.getSup(1, 3, "black")).hasSize(5).containsEntry(3, List.of("2024-03-04 10:00:00.0", "100"));
        assertThat(s.getSup(1, 3, "black")).hasSize(5).containsEntry(3, List.of("2024-03-04 13:00:00", "100"));
        assertThat(j.getSup(1, 3, "black", "2024-03-02", "2024-03-04 12:00")).isEqualTo(s.getSup(1, 3, "black", "2024-03-02", "2024-03-04 12:00"))
                .containsExactly(List.of("2024-03-02 13:00:00", 80f), List.of("2024-03-03 13:00:00", 60f), List.of("2024-03-04 13:00:00", 100f));
        assertThat(j.getSup(1, 3, "cyan", "2024-03-02", 1)).isEqualTo(s.getSup(1, 3, "cyan", "2024-03-02", 1)).containsExactly(List.of("2024-03-05 13:00:00", 5f));
        assertThat(j.getSup(1, 3, "cyan", "2024-03-02", 2)).isEqualTo(s.getSup(1, 3, "cyan", "2024-03-02", 2)).containsExactly(List.of("2024-03-01 13:00:00", 50f));
        assertThat(j.getSupUnit(1).values()).containsExactlyInAnyOrder(List.of("3", "black", "Тонер"), List.of("3", "cyan", "Тонер"));
        assertThat(s.getSupUnit(1).values()).containsExactlyInAnyOrder(List.of(3, "black", "Тонер"), List.of(3, "cyan", "Тонер"));
        assertThat((List<String[]>) s.getSupInDev(1)).containsExactlyInAnyOrder(new String[] {"3", "black"}, new String[] {"3", "cyan"}, new String[] {"4", "waste"});
    }

    @Test
    void counters() throws Exception {
        assertThat(j.getCounterLog(1)).containsExactly(List.of("2024-03-01 09:00:00", 1000), List.of("2024-03-03 09:00:00", 1500), List.of("2024-03-05 09:00:00", 2100));
        assertThat(s.getCounterLog(1)).containsExactly(List.of("2024-03-01 12:00:00", 1000), List.of("2024-03-03 12:00:00", 1500), List.of("2024-03-05 12:00:00", 2100));
        assertThat(j.getCounterLog(1, "2024-03-02", "2024-03-06")).isEqualTo(s.getCounterLog(1, "2024-03-02", "2024-03-06"))
                .containsExactly(List.of("2024-03-03 09:00:00", 1500), List.of("2024-03-05 09:00:00", 2100));
        assertThat(j.getCounterLog(1, "2024-03-04", 1)).isEqualTo(s.getCounterLog(1, "2024-03-04", 1)).containsExactly(List.of("2024-03-05 09:00:00", 2100));
        assertThat(j.getCounterLog(2, "2024-03-04", 2)).isEqualTo(s.getCounterLog(2, "2024-03-04", 2)).containsExactly(List.of("2024-03-01 09:00:00", 50));
    }

    @Test
    void ranges() throws Exception {
        j.addNetDiap("10.0.0.1", "10.0.0.9");
        s.addNetDiap("10.1.0.1", "10.1.0.9");
        int a = jdbc.queryForObject("SELECT id FROM ips WHERE ip_from = '10.0.0.1'", Integer.class);
        int b = jdbc.queryForObject("SELECT id FROM ips WHERE ip_to = '10.1.0.9'", Integer.class);
        assertThat(j.getListNetDiap()).isEqualTo(s.getListNetDiap()).containsSubsequence(
                "<span id='del_" + a + "'", "'range_" + a + "' class='range'>10.0.0.1-10.0.0.9<", "<span id='del_" + b + "'", "'range_" + b + "' class='range'>10.1.0.1-10.1.0.9<");
        j.delNetDiap(b);
        s.delNetDiap(a);
        assertThat(j.getListNetDiap() + s.getListNetDiap()).isEmpty();
    }

    @Test
    void alerts() throws Exception {
        JSONArray ja = j.getAlert("1", "2024-03-01", "2024-03-03"), sa = s.getAlert("1", "2024-03-01", "2024-03-03");
        Function<Object, String> f = r -> ((List<?>) r).get(5) + "/" + ((List<?>) r).get(10) + "/" + ((List<?>) r).get(12);
        assertThat(ja).extracting(f).containsExactlyInAnyOrder("4/Toner <low>/null", "4/Door open/2024-03-01 11:00:00.0");
        assertThat(sa).extracting(f).containsExactlyInAnyOrder("4/Toner <low>/null", "4/Door open/2024-03-01 11:00:00");
    }

    @Test
    void report() throws Exception {
        String rows = "<tr><td>1</td><td align='right'>10.0.0.5</td><td>" + ESC + "</td><td>1000</td><td>2100</td><td align='right'>1100</td></tr>"
                + "<tr><td>2</td><td align='right'>10.0.0.6</td><td>P2</td><td>50</td><td>70</td><td align='right'>20</td></tr></table>";
        assertThat(j.getCounterReport("2024-03-01 00:00", "2024-03-06 00:00")).isEqualTo(s.getCounterReport("2024-03-01 00:00", "2024-03-06 00:00"))
                .contains("Сводный отчет с 2024-03-01 по 2024-03-06").endsWith(rows);
        assertThat(j.getFullReport(1)).isEqualTo(s.getFullReport(1)).contains("<td>black toner</td><td>100</td><td>2024-03-04 10:00:00</td><td>1500</td><td>2024-03-03 09:00:00</td>").matches("<table>(<tr>(<td>[^<]*</td>){5}</tr>){8}</table>");
    }
}
