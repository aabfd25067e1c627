package ru.gartabex.ep.web.service;

import static org.assertj.core.api.Assertions.*;

import java.time.LocalDateTime;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import ru.gartabex.ep.web.dto.ReportRs;

@SpringBootTest
class ReportServiceTest {
    @Autowired ReportService service;
    @Autowired JdbcTemplate jdbc;
    static final LocalDateTime FROM = LocalDateTime.parse("2024-02-01T00:00"), TO = LocalDateTime.parse("2024-03-01T00:00");

    @BeforeEach
    void rows() {
        jdbc.update("DELETE FROM counterLog");
        jdbc.update("DELETE FROM print_job");
        jdbc.update("DELETE FROM printers");
        jdbc.update("INSERT INTO printers(id, name, ip) VALUES (1, 'P1', 3232235777), (2, 'P2', 3232235778)");
        jdbc.update("INSERT INTO counterLog(idDev, counterValue, timeSetValue) VALUES (1, 100, '2024-01-20'),"
                + " (1, 200, '2024-02-05'), (1, 260, '2024-02-20'), (1, 900, '2024-03-05'), (2, 50, '2024-02-10'), (2, 80, '2024-02-15')");
        jdbc.update("INSERT INTO print_job(device_id, job_owner, job_end_time) VALUES (1, 'ivan', '2024-02-03 10:00'),"
                + " (2, 'petr', '2024-02-25 12:00'), (1, 'late', '2024-03-10 09:00')");
    }

    @Test
    void fullReport() {
        assertThat(service.getFullReport(FROM, TO)).extracting("devId", "devName", "devIp", "st", "fn", "re")
                .containsExactly(tuple(1, "P1", "192.168.1.1", 200L, 260L, 60L), tuple(2, "P2", "192.168.1.2", 50L, 80L, 30L));
    }

    @Test
    void deviceReport() {
        ReportRs rs = service.getDeviceReport(FROM, TO);
        assertThat(rs.getHeaders()).extracting("fieldName").containsExactly("devname", "devid", "fn");
        assertThat(rs.getHeaders().get(0).getHrefField()).isEqualTo("href");
        assertThat(rs.getItems()).extracting("devname", "devid", "fn", "href")
                .containsExactly(tuple("P1", 1, 60L, "/device/1"), tuple("P2", 2, 30L, "/device/2"));
    }

    @Test
    void jobReport() {
        assertThat(service.getJob(FROM, TO).getItems()).extracting("jobEndTime", "devName", "jobOwner", "href").containsExactly(
                tuple(LocalDateTime.parse("2024-02-03T10:00"), "P1", "ivan", "/device/1"),
                tuple(LocalDateTime.parse("2024-02-25T12:00"), "P2", "petr", "/device/2"));
    }

    @Test
    void counterReportHasItsHeaders() {
        assertThat(service.getCounter().getHeaders()).extracting("columnName", "fieldName")
                .containsExactly(tuple("Принтер", "devName"), tuple("Счетчик общий", "counter"));
    }

    @Test
    void emptyPeriod() {
        LocalDateTime from = LocalDateTime.parse("2020-01-01T00:00"), to = from.plusMonths(1);
        assertThat(service.getFullReport(from, to)).isEmpty();
        assertThat(service.getDeviceReport(from, to).getItems()).isEmpty();
        assertThat(service.getJob(from, to).getItems()).isEmpty();
    }
}
