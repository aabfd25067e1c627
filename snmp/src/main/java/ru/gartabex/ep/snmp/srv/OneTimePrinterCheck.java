package ru.gartabex.ep.snmp.srv;

import java.io.IOException;
import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.SnmpConnectParam;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.snmp.mib.MIBParser;

/**
 * Reads a device's identity and counters once from the standard MIBs (SNMPv2-MIB, IF-MIB, HOST-RESOURCES-MIB, Printer-MIB).
 */
public class OneTimePrinterCheck {

    private static final OID ENTERPRISES = new OID("1.3.6.1.4.1");

    private final Device device;
    private final SnmpService service;
    private final MIBParser mibParser;

    private OneTimePrinterCheck(Device device, SnmpService service, MIBParser mibParser) {
        this.device = device;
        this.service = service;
        this.mibParser = mibParser;
    }

    public static OneTimePrinterCheck instance(Device device, SnmpCredentialDto credential, MIBParser mibParser) throws IOException {
        SnmpConnectParam.SnmpConnectParamBuilder param = SnmpConnectParam.builder()
                .ip(device.getIp())
                .port(credential.getPort())
                .timeoutMillis(500);
        if ("v3".equals(credential.getVersion())) {
            param.snmpVersion(SnmpConnectParam.SnmpVersion.SNMP_V3)
                    .login(credential.getV3Username())
                    .authPassphrase(credential.getV3Password())
                    .authProtocol("MD5".equalsIgnoreCase(credential.getV3PasswordHash()) ? SnmpConnectParam.AuthProtocol.MD5 : SnmpConnectParam.AuthProtocol.SHA)
                    .privPassphrase(credential.getV3EncryptPassword())
                    .privacyProtocol("DES".equalsIgnoreCase(credential.getV3EncryptPasswordHash()) ? SnmpConnectParam.PrivacyProtocol.DES : SnmpConnectParam.PrivacyProtocol.AES);
            return new OneTimePrinterCheck(device, new UsmSnmpManager(param.build()), mibParser);
        }
        param.snmpVersion(SnmpConnectParam.SnmpVersion.SNMP_V2).login(credential.getCommunity());
        return new OneTimePrinterCheck(device, new V2SnmpManager(param.build()), mibParser);
    }

    public Device getDeviceInfo() throws IOException {
        try {
            String hrDeviceDescr = text("hrDeviceDescr");
            device.setName(hrDeviceDescr != null ? hrDeviceDescr : text("sysDescr"));
            device.setSn(text("prtGeneralSerialNumber"));
            device.setMac(mac());
            device.setVendor(vendor());
            device.setCounter(text("prtMarkerLifeCount"));
            device.setPrintTech(text("prtMarkerMarkTech"));
            int colorants = service.deepWalk(mibParser.getOid("prtMarkerColorantValue")).stream().mapToInt(Map::size).sum();
            device.setColorPrint(colorants > 0 ? String.valueOf(colorants) : null);
        } finally {
            service.close();
        }
        return device;
    }

    private String text(String name) throws IOException {
        VariableBinding vb = service.getNext(mibParser.getOid(name));
        return vb == null ? null : vb.getVariable().toString();
    }

    /** first non-empty ifPhysAddress as aa:bb:cc:dd:ee:ff */
    private String mac() throws IOException {
        OID root = new OID(mibParser.getOid("ifPhysAddress"));
        OID oid = root;
        VariableBinding vb;
        while ((vb = service.getNext(oid, root)) != null) {
            if (vb.getVariable() instanceof OctetString address && address.length() > 0) {
                return address.toHexString(':');
            }
            oid = vb.getOid();
        }
        return null;
    }

    /** enterprise number of sysObjectID (1.3.6.1.4.1.N...) */
    private Integer vendor() throws IOException {
        VariableBinding vb = service.getNext(mibParser.getOid("sysObjectID"));
        if (vb != null && vb.getVariable() instanceof OID objectId && objectId.size() > ENTERPRISES.size() && objectId.startsWith(ENTERPRISES)) {
            return objectId.get(ENTERPRISES.size());
        }
        return null;
    }
}
