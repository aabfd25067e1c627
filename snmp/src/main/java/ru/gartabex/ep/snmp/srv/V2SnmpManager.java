/*
 * Sets up an SNMPv2c session for one agent: it opens a UDP transport on a local address, points a
 * community target at the agent's ip/port, and starts listening. It fixes retries at 2 and
 * defaults the timeout to 500 ms. getPdu supplies the plain PDU type used for community-based
 * requests.
 */
package ru.gartabex.ep.snmp.srv;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.gartabex.ep.dto.SnmpConnectParam;

public class V2SnmpManager extends SnmpService {

    private static final Logger log = LoggerFactory.getLogger(V2SnmpManager.class);

    public V2SnmpManager(SnmpConnectParam connectParam) throws IOException {
        // The login field of the connection parameters is used as the SNMP community string.
        this(connectParam.getIp(), connectParam.getPort(), connectParam.getLogin(), connectParam.getTimeoutMillis());
    }

    private V2SnmpManager(String ipAddress, int port, String community, long timeoutMillis) throws IOException {
        targetAddress = ipAddress + "/" + port;
        // The no-argument UdpAddress lets the transport pick a local address and port. The true
        // flag asks SNMP4J to allow address reuse.
        DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(), true);
        snmp = new Snmp(transport);
        target = new CommunityTarget(new UdpAddress(targetAddress), new OctetString(community));
        target.setVersion(SnmpConstants.version2c);
        target.setRetries(2);
        // Zero means "not set" and becomes 500 ms, so 0 gives 500 and 1500 stays 1500.
        target.setTimeout(timeoutMillis == 0 ? 500 : timeoutMillis);
        // Starts the transport's listener thread; without it, responses to requests would not be
        // received.
        snmp.listen();
    }

    @Override
    PDU getPdu() {
        return new PDU();
    }

}
