/*
 * Stand-in for a network printer: it listens on TCP 127.0.0.1:9100 (raw printing port; accepts and closes
 * connections) and answers SNMP GET, GETNEXT and GETBULK on a UDP port of 127.0.0.1, over v2c (one community)
 * and v3 (one USM user), from a file of "OID TYPE VALUE" lines. OIDs not in the file get noSuchObject/endOfMibView.
 *
 * Usage: PrinterStub [dataFile] [udpPort] [community] [v3user] [SHA|MD5] [authPassword] [AES|DES] [privPassword] [tcpPort]
 * A dataFile that is not on disk is read from the classpath (default: printer.oids).
 */
package ru.gartabex.ep.stub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class PrinterStub implements CommandResponder, Closeable {

    public static final String COMMUNITY = "public";
    public static final String V3_USER = "stubuser";
    public static final String AUTH_PASSWORD = "authpass123";
    public static final String PRIV_PASSWORD = "privpass123";

    private final TreeMap<OID, Variable> table = new TreeMap<>();
    private final int udpPort;
    private final int tcpPort;
    private final OctetString community;
    private final UsmUser user;
    private Snmp snmp;
    private ServerSocket rawPort;

    public PrinterStub(String dataFile, int udpPort, int tcpPort, String community,
                       String v3User, String authProtocol, String authPassword, String privProtocol, String privPassword) throws IOException {
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.community = new OctetString(community);
        this.user = new UsmUser(new OctetString(v3User),
                "MD5".equalsIgnoreCase(authProtocol) ? AuthMD5.ID : AuthSHA.ID, new OctetString(authPassword),
                "DES".equalsIgnoreCase(privProtocol) ? PrivDES.ID : PrivAES128.ID, new OctetString(privPassword));
        try (BufferedReader reader = open(dataFile)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                table.put(new OID(parts[0]), variable(parts[1], parts.length > 2 ? parts[2] : ""));
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PrinterStub stub = new PrinterStub(arg(args, 0, "printer.oids"), Integer.parseInt(arg(args, 1, "1161")),
                Integer.parseInt(arg(args, 8, "9100")), arg(args, 2, COMMUNITY), arg(args, 3, V3_USER),
                arg(args, 4, "SHA"), arg(args, 5, AUTH_PASSWORD), arg(args, 6, "AES"), arg(args, 7, PRIV_PASSWORD));
        stub.start();
        System.out.println("Printer stub: SNMP udp:127.0.0.1/" + stub.udpPort + ", raw tcp:127.0.0.1/" + stub.rawPort.getLocalPort()
                + ", " + stub.table.size() + " OIDs");
        Thread.currentThread().join(); // SNMP4J's threads are daemons: keep running until killed
    }

    public void start() throws IOException {
        rawPort = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!rawPort.isClosed()) {
                try (Socket ignored = rawPort.accept()) {
                    // accept and close: the port is only probed
                } catch (IOException e) {
                    // closed
                }
            }
        }, "printer-stub-9100");
        acceptor.setDaemon(true);
        acceptor.start();

        USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
                new OctetString(MPv3.createLocalEngineID(new OctetString("printer-stub"))), 0);
        usm.addUser(user.getSecurityName(), user);
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + udpPort)));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    @Override
    public void close() throws IOException {
        snmp.close();
        rawPort.close();
    }

    @Override
    public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        if (request == null || event.getSecurityModel() == SecurityModel.SECURITY_MODEL_SNMPv2c
                && !community.equals(new OctetString(event.getSecurityName()))) {
            return; // wrong community: no answer, like a real agent
        }
        List<? extends VariableBinding> asked = request.getVariableBindings();
        List<VariableBinding> answer = new ArrayList<>();
        switch (request.getType()) {
            case PDU.GET -> asked.forEach(vb -> answer.add(
                    new VariableBinding(vb.getOid(), table.getOrDefault(vb.getOid(), Null.noSuchObject))));
            case PDU.GETNEXT -> asked.forEach(vb -> answer.add(next(vb.getOid())));
            case PDU.GETBULK -> {
                int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), asked.size());
                asked.subList(0, nonRepeaters).forEach(vb -> answer.add(next(vb.getOid())));
                List<OID> cursors = new ArrayList<>();
                asked.subList(nonRepeaters, asked.size()).forEach(vb -> cursors.add(vb.getOid()));
                boolean more = !cursors.isEmpty();
                for (int r = 0; r < request.getMaxRepetitions() && more; r++) {
                    more = false;
                    for (int i = 0; i < cursors.size(); i++) {
                        VariableBinding vb = next(cursors.get(i));
                        answer.add(vb);
                        cursors.set(i, vb.getOid());
                        more |= !vb.isException();
                    }
                }
            }
            default -> {
                return;
            }
        }
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        response.setErrorStatus(PDU.noError);
        response.setErrorIndex(0);
        response.setVariableBindings(answer);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            System.err.println("Printer stub: cannot answer " + event.getPeerAddress() + ": " + e.getMessage());
        }
        event.setProcessed(true);
    }

    private VariableBinding next(OID oid) {
        Map.Entry<OID, Variable> entry = table.higherEntry(oid);
        return entry == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(entry.getKey(), entry.getValue());
    }

    private static Variable variable(String type, String value) {
        return switch (type) {
            case "OctetString" -> new OctetString(value);
            case "Hex" -> OctetString.fromHexString(value, ':');
            case "Integer32" -> new Integer32(Integer.parseInt(value));
            case "Counter32" -> new Counter32(Long.parseLong(value));
            case "Gauge32" -> new Gauge32(Long.parseLong(value));
            case "TimeTicks" -> new TimeTicks(Long.parseLong(value));
            case "OID" -> new OID(value);
            default -> throw new IllegalArgumentException("Unknown type " + type + " in the printer data file");
        };
    }

    private static BufferedReader open(String dataFile) throws IOException {
        InputStream in = Files.isRegularFile(Path.of(dataFile))
                ? Files.newInputStream(Path.of(dataFile))
                : PrinterStub.class.getResourceAsStream("/" + dataFile);
        if (in == null) {
            throw new IOException("No printer data file " + dataFile);
        }
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static String arg(String[] args, int index, String defaultValue) {
        return args.length > index ? args[index] : defaultValue;
    }
}
