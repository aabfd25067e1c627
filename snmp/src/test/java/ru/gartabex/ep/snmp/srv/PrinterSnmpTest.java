package ru.gartabex.ep.snmp.srv;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.DeviceAdditionalCounter;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.snmp.mib.MIBParser;
import ru.gartabex.ep.stub.PrinterStub;

/**
 * SNMP v2c/v3 reads against the printer stand-in (stubs/), started in-process.
 */
class PrinterSnmpTest {

    private static final String XEROX_TABLE = "1.3.6.1.4.1.253.8.53.13.2.1.1.";

    private static PrinterStub stub;
    private static int port;
    private final MIBParser mibParser = new MIBParser();

    @BeforeAll
    static void startStub() throws IOException {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        stub = new PrinterStub("printer.oids", port, 0, PrinterStub.COMMUNITY,
                PrinterStub.V3_USER, "SHA", PrinterStub.AUTH_PASSWORD, "AES", PrinterStub.PRIV_PASSWORD);
        stub.start();
    }

    @AfterAll
    static void stopStub() throws IOException {
        stub.close();
    }

    @Test
    void xeroxCountersOverV2c() throws IOException {
        assertXeroxCounters(new XeroxCounterLoader(mibParser).getXeroxCounters(device(), v2c(PrinterStub.COMMUNITY)));
    }

    @Test
    void xeroxCountersOverV3() throws IOException {
        SnmpCredentialDto v3 = SnmpCredentialDto.builder()
                .port(port)
                .version("v3")
                .v3Username(PrinterStub.V3_USER)
                .v3Password(PrinterStub.AUTH_PASSWORD)
                .v3PasswordHash("SHA")
                .v3EncryptPassword(PrinterStub.PRIV_PASSWORD)
                .v3EncryptPasswordHash("AES")
                .build();
        assertXeroxCounters(new XeroxCounterLoader(mibParser).getXeroxCounters(device(), v3));
    }

    @Test
    void xeroxCountersCloseTheSessionAndRefuseACounterNotInTheTable() throws Exception {
        long before = clientThreads();
        new XeroxCounterLoader(mibParser).getXeroxCounters(device(), v2c(PrinterStub.COMMUNITY));
        // the total counter read (here prtMarkerMarkTech, 4) matches no cell of the table
        MIBParser moved = new MIBParser() {
            @Override
            public String getOid(String name) {
                return "1.3.6.1.2.1.43.10.2.1.2";
            }
        };
        assertThatThrownBy(() -> new XeroxCounterLoader(moved).getXeroxCounters(device(), v2c(PrinterStub.COMMUNITY)))
                .isInstanceOf(IOException.class).hasMessageContaining("127.0.0.1/" + port);
        for (int i = 0; i < 50 && clientThreads() > before; i++) {
            Thread.sleep(100);
        }
        assertThat(clientThreads()).isEqualTo(before);
    }

    private static long clientThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("DefaultUDPTransportMapping_")).count();
    }

    @Test
    void oneTimeCheckFillsDevice() throws IOException {
        Device device = OneTimePrinterCheck.instance(device(), v2c(PrinterStub.COMMUNITY), mibParser).getDeviceInfo();

        assertThat(device.getName()).isEqualTo("Xerox VersaLink C405");
        assertThat(device.getSn()).isEqualTo("3391234567");
        assertThat(device.getMac()).isEqualTo("9c:93:4e:12:34:56");
        assertThat(device.getVendor()).isEqualTo(253);
        assertThat(device.getCounter()).isEqualTo("123456");
        assertThat(device.getPrintTech()).isEqualTo("4");
        assertThat(device.getColorPrint()).isEqualTo("4");
    }

    @Test
    void wrongCommunityFails() throws IOException {
        OneTimePrinterCheck check = OneTimePrinterCheck.instance(device(), v2c("wrong"), mibParser);

        assertThatThrownBy(check::getDeviceInfo).isInstanceOf(IOException.class).hasMessageContaining("127.0.0.1/" + port);
    }

    private static void assertXeroxCounters(List<DeviceAdditionalCounter> counters) {
        assertThat(counters)
                .extracting(DeviceAdditionalCounter::getOid, DeviceAdditionalCounter::getLastCounterValue, DeviceAdditionalCounter::getCounterComment)
                .containsExactly(
                        tuple(XEROX_TABLE + "1.1", BigDecimal.valueOf(123456), "Total Impressions"),
                        tuple(XEROX_TABLE + "1.2", BigDecimal.valueOf(98000), "Black Impressions"),
                        tuple(XEROX_TABLE + "1.3", BigDecimal.valueOf(25456), "Color Impressions"));
    }

    private static Device device() {
        Device device = new Device();
        device.setIp("127.0.0.1");
        return device;
    }

    private static SnmpCredentialDto v2c(String community) {
        return SnmpCredentialDto.builder().port(port).version("v2").community(community).build();
    }
}
