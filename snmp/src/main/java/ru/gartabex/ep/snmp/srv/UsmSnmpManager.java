package ru.gartabex.ep.snmp.srv;

import java.io.IOException;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import ru.gartabex.ep.dto.SnmpConnectParam;

public class UsmSnmpManager extends SnmpService {

    public UsmSnmpManager(SnmpConnectParam connectParam) throws IOException {
        targetAddress = connectParam.getIp() + "/" + connectParam.getPort();
        OctetString user = new OctetString(connectParam.getLogin());

        // own USM per session: MD5 and DES are not in SNMP4J's default protocol set
        USM usm = new USM(new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility),
                new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(user, new UsmUser(user,
                connectParam.getAuthProtocol() == SnmpConnectParam.AuthProtocol.SHA ? AuthSHA.ID : AuthMD5.ID,
                new OctetString(connectParam.getAuthPassphrase()),
                connectParam.getPrivacyProtocol() == SnmpConnectParam.PrivacyProtocol.AES ? PrivAES128.ID : PrivDES.ID,
                new OctetString(connectParam.getPrivPassphrase())));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress(), true));

        UserTarget<UdpAddress> userTarget = new UserTarget<>();
        userTarget.setAddress(new UdpAddress(targetAddress));
        userTarget.setSecurityName(user);
        userTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        target = userTarget;
        target.setVersion(SnmpConstants.version3);
        target.setRetries(2);
        target.setTimeout(connectParam.getTimeoutMillis() == 0 ? 500 : connectParam.getTimeoutMillis());
        snmp.listen();
    }

    @Override
    PDU getPdu() {
        return new ScopedPDU();
    }

}
