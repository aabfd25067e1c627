package ru.gartabex.ep.snmp.srv;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

import ru.gartabex.ep.dto.snmp.SnmpItem;
import ru.gartabex.ep.snmp.utils.VarTypeUtils;

public abstract class SnmpService implements Closeable {

    String targetAddress;
    Snmp snmp;
    Target<?> target;

    abstract PDU getPdu();

    /**
     * GETNEXT of oid; null when the answer lies outside the oid subtree.
     */
    public VariableBinding getNext(String oid) throws IOException {
        return getNext(new OID(oid), new OID(oid));
    }

    VariableBinding getNext(OID oid, OID subtree) throws IOException {
        PDU pdu = getPdu();
        pdu.setType(PDU.GETNEXT);
        pdu.add(new VariableBinding(oid));
        PDU response = snmp.send(pdu, target).getResponse();
        if (response == null) {
            throw new IOException("нет ответа по SNMP от " + targetAddress);
        }
        if (response.getType() == PDU.REPORT || response.getErrorStatus() != 0) {
            throw new IOException("ошибка SNMP от " + targetAddress + ": "
                    + (response.getType() == PDU.REPORT ? response.get(0) : response.getErrorStatusText()));
        }
        VariableBinding vb = response.get(0);
        return vb.isException() || !vb.getOid().startsWith(subtree) ? null : vb;
    }

    public Integer getNextInteger(String oid) throws IOException {
        VariableBinding vb = getNext(oid);
        return vb == null ? null : vb.getVariable().toInt();
    }

    /**
     * Walks the table under oid: one map per row (row index = OID suffix after the column), keyed by column.
     */
    public List<TreeMap<Integer, SnmpItem>> deepWalk(String oid) throws IOException {
        OID root = new OID(oid);
        Map<OID, TreeMap<Integer, SnmpItem>> rows = new TreeMap<>();
        for (TreeEvent event : new TreeUtils(snmp, new DefaultPDUFactory()).getSubtree(target, root)) {
            if (event.isError()) {
                throw new IOException("ошибка SNMP от " + targetAddress + ": " + event.getErrorMessage());
            }
            for (VariableBinding vb : event.getVariableBindings()) {
                OID vbOid = vb.getOid();
                OID row = new OID(vbOid.getValue(), root.size() + 1, vbOid.size() - root.size() - 1);
                rows.computeIfAbsent(row, k -> new TreeMap<>()).put(vbOid.get(root.size()),
                        new SnmpItem(vbOid.toString(), vb.getVariable().toString(), VarTypeUtils.getType(vb.getVariable())));
            }
        }
        return new ArrayList<>(rows.values());
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
