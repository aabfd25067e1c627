/*
 * Reads a Xerox device's additional page counters over SNMP. Device credentials are turned into
 * connection parameters, and the matching v2c or v3 manager is chosen. It reads the standard
 * printer life count and walks a vendor table. The table column whose value equals that life count
 * becomes the counter column, and the first OctetString column becomes the label. One
 * DeviceAdditionalCounter is built per table row.
 */
package ru.gartabex.ep.snmp.srv;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.DeviceAdditionalCounter;
import ru.gartabex.ep.dto.SnmpConnectParam;
import ru.gartabex.ep.dto.printer.SnmpCredentialDto;
import ru.gartabex.ep.dto.snmp.SnmpItem;
import ru.gartabex.ep.dto.snmp.SnmpVarType;
import ru.gartabex.ep.snmp.mib.MIBParser;

public class XeroxCounterLoader {

    /**
     * Resolves symbolic MIB names such as prtMarkerLifeCount to numeric OIDs.
     */
    private final MIBParser mibParser;

    public List<DeviceAdditionalCounter> getXeroxCounters(Device device, SnmpCredentialDto credentialDto) throws IOException {

        // The timeout is fixed at 500 ms whatever the credential says.
        SnmpConnectParam.SnmpConnectParamBuilder connectParam = SnmpConnectParam.builder()
                .ip(device.getIp())
                .port(credentialDto.getPort())
                .timeoutMillis(500);

        // Only the exact string "v3" selects SNMPv3; any other value, including null, falls back
        // to v2c with a community.
        if ("v3".equals(credentialDto.getVersion())) {
            connectParam.authPassphrase(credentialDto.getV3Password())
                    .authProtocol("SHA".equals(credentialDto.getV3PasswordHash()) ? SnmpConnectParam.AuthProtocol.SHA : SnmpConnectParam.AuthProtocol.MD5)
                    .login(credentialDto.getV3Username())
                    .privPassphrase(credentialDto.getV3EncryptPassword())
                    .privacyProtocol("AES".equals(credentialDto.getV3EncryptPasswordHash()) ? SnmpConnectParam.PrivacyProtocol.AES : SnmpConnectParam.PrivacyProtocol.DES)
                    .snmpVersion(SnmpConnectParam.SnmpVersion.SNMP_V3)
            ;
        } else {
            // The community goes into the login field, which V2SnmpManager reads as its community
            // string.
            connectParam.login(credentialDto.getCommunity());
            connectParam.snmpVersion(SnmpConnectParam.SnmpVersion.SNMP_V2);
        }

        return getXeroxCounters(connectParam.build());

    }

    public List<DeviceAdditionalCounter> getXeroxCounters(SnmpConnectParam connectParam) throws IOException {

        SnmpService service;

        if (connectParam.getSnmpVersion() == SnmpConnectParam.SnmpVersion.SNMP_V3) {
            service = new UsmSnmpManager(connectParam);
        } else {
            service = new V2SnmpManager(connectParam);
        }

        List<DeviceAdditionalCounter> counters = new ArrayList<>();
        Integer counter;
        List<TreeMap<Integer, SnmpItem>> list;
        // try-with-resources closes the session once both queries finish, before the results are
        // parsed locally.
        try (service) {
            // Appends the instance suffix ".1" to the resolved OID to address the first marker's
            // life count.
            counter = service.getNextInteger(mibParser.getOid("prtMarkerLifeCount") + ".1");
            list = service.deepWalk("1.3.6.1.4.1.253.8.53.13.2.1.1");
        }

        // Locate the table columns holding the counter value and its description
        Integer counterPosition = findCounterPosition(list, counter);
        // If no cell's text equals the life count, the table columns cannot be identified and the
        // whole read fails.
        if (counterPosition == null) {
            throw new IOException("счётчик " + counter + " не найден в таблице счётчиков Xerox от " + service.targetAddress);
        }
        // The column positions found here are applied to every row, not only to the row they were
        // found in.
        Integer commentPosition = findCommentPosition(list);

        // Example: rows {1:"12345", 2:"Total"} and {1:"800", 2:"Color"} with life count 12345 give
        // counter column 1 and comment column 2. That yields two counters, 12345 "Total" and 800
        // "Color".
        list.forEach(line -> counters.add(
                DeviceAdditionalCounter.builder()
                        .oid(line.get(counterPosition).getOid())
                        .lastCounterValue(BigDecimal.valueOf(Long.parseLong(line.get(counterPosition).getValue())))
                        .counterComment(line.get(commentPosition).getValue())
                        .build()
        ));

        return counters;
    }

    /**
     * Scans rows in list order and each row's keys in ascending TreeMap order. Returns the first
     * column whose item is an OctetString, or null for an empty list or no such item.
     */
    private Integer findCommentPosition(List<TreeMap<Integer, SnmpItem>> list) {
        for (Map<Integer, SnmpItem> map : list) {
            for (Map.Entry<Integer, SnmpItem> entry : map.entrySet()) {
                if (entry.getValue().getType() == SnmpVarType.OctetString) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Compares each cell's value text with the decimal form of counter, so 12345 matches "12345"
     * but not "12345.0". Returns the first match in row order and then ascending column order, or
     * null.
     */
    private Integer findCounterPosition(List<TreeMap<Integer, SnmpItem>> list, int counter) {
        for (Map<Integer, SnmpItem> map : list) {
            for (Map.Entry<Integer, SnmpItem> entry : map.entrySet()) {
                if (entry.getValue().getValue().equals(String.valueOf(counter))) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public XeroxCounterLoader(MIBParser mibParser) {
        this.mibParser = mibParser;
    }
}
