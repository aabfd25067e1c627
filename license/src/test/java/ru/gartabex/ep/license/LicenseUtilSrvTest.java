package ru.gartabex.ep.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mail.javamail.JavaMailSenderImpl;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import ru.gartabex.ep.service.CommonEmailServiceImpl;

class LicenseUtilSrvTest {

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    private LicenseUtilSrv licenseUtilSrv;
    private LicenseObj licenseObj;

    @BeforeEach
    void setUp() {
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost("localhost");
        mailSender.setPort(greenMail.getSmtp().getPort());
        mailSender.setDefaultEncoding("UTF-8");
        licenseUtilSrv = new LicenseUtilSrv(new CommonEmailServiceImpl(mailSender, "ep@localhost", "admin@localhost"));
        licenseObj = new LicenseObj("client", "SN-1", LocalDateTime.now().plusYears(1), Map.of(
                "snmp", new FunctionObj("SnmpService", LocalDateTime.now().plusDays(60), 10),
                "report", new FunctionObj("ReportService", LocalDateTime.now().plusDays(5).plusHours(1), 10),
                "scan", new FunctionObj("ScanService", LocalDateTime.now().minusDays(1), 10)));
    }

    @Test
    void getLicenseRefusesMissingAndInvalidFile() throws Exception {
        Path dataLic = Paths.get("data.lic");
        assertFalse(Files.exists(dataLic));
        assertNull(LicenseUtilSrv.getLicense());
        try {
            Files.write(dataLic, "bm90IGEgbGljZW5jZQ==".getBytes(StandardCharsets.ISO_8859_1));
            assertNull(LicenseUtilSrv.getLicense());
        } finally {
            Files.deleteIfExists(dataLic);
        }
    }

    @Test
    void checkLicenseBranches() {
        assertTrue(licenseUtilSrv.checkLicense(10, licenseObj, "ru.gartabex.ep.snmp.SnmpService", false));
        assertFalse(licenseUtilSrv.checkLicense(11, licenseObj, "ru.gartabex.ep.snmp.SnmpService", false));
        assertFalse(licenseUtilSrv.checkLicense(1, licenseObj, "ru.gartabex.ep.allscan.ScanService", false));
        assertFalse(licenseUtilSrv.checkLicense(1, licenseObj, "ru.gartabex.ep.web.PrintService", false));
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void checkLicenseSendsMailNearEnd() throws Exception {
        assertTrue(licenseUtilSrv.checkLicense(1, licenseObj, "ru.gartabex.ep.snmp.SnmpService", true));
        assertEquals(0, greenMail.getReceivedMessages().length);

        assertTrue(licenseUtilSrv.checkLicense(1, licenseObj, "ru.gartabex.ep.web.ReportService", true));
        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("admin@localhost", messages[0].getAllRecipients()[0].toString());
        assertTrue(messages[0].getSubject().contains("ReportService"));
        String body = (String) messages[0].getContent();
        assertTrue(body.contains("ReportService"), body);
        assertTrue(body.contains("осталось дней: 5"), body);
    }
}
