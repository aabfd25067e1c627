/*
 * Reads and writes the device inventory through Spring's JdbcTemplate: it loads scan address
 * ranges from the ips table and the active printers, and it registers or refreshes printers found
 * by a scan. A scanned device is either matched by checkInBase, which marks it online and corrects
 * its stored IP and MAC, or inserted by savePrinter. savePrinter first resolves or creates the
 * model and its price entry, then writes the printers row, an event log row and an initial counter
 * row. Both paths return the database id, with 0 meaning no match or no generated key. The
 * instance keeps no state of its own beyond its injected collaborators.
 */
package ru.gartabex.ep.allscan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Component;

import ru.gartabex.ep.dao.JobPriceDao;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.dto.DeviceGroup;
import ru.gartabex.ep.dto.EpNetwork;
import ru.gartabex.ep.dto.JobPriceDto;
import ru.gartabex.ep.service.DeviceModelService;
import ru.gartabex.ep.utils.IpUtil;

@Component("monitoringSqlExec")
public class SqlExec {

    private static Logger log = LoggerFactory.getLogger(SqlExec.class);

    public final JdbcTemplate template;
    public final DeviceModelService deviceModelService;
    public final JobPriceDao jobPriceDao;

    public SqlExec(JdbcTemplate template, DeviceModelService deviceModelService, JobPriceDao jobPriceDao) {
        this.template = template;
        this.deviceModelService = deviceModelService;
        this.jobPriceDao = jobPriceDao;
    }


    /**
     * Builds one EpNetwork per ips row. Each range bound goes through IpUtil.ip2long and is kept
     * both as a number and as its decimal string. The default group carries only its id. An empty
     * table gives an empty list.
     */
    public List<EpNetwork> getNets() {
        final List<EpNetwork> netList = new ArrayList<EpNetwork>();

        // The extractor loops over the rows itself and returns null, so results are gathered in
        // the captured list rather than taken from the query's return value.
        this.template.query("SELECT id, ip_from,  ip_to, is_active, default_group FROM ips"
                , (ResultSet rs) -> {
                    while (rs.next()) {
                        netList.add(
                                EpNetwork.builder().netId(rs.getLong("id"))
                                        .netStartString(String.valueOf(IpUtil.ip2long(rs.getString("ip_from"))))
                                        .netEndString(String.valueOf(IpUtil.ip2long(rs.getString("ip_to"))))
                                        .netStart(IpUtil.ip2long(rs.getString("ip_from")))
                                        .netEnd(IpUtil.ip2long(rs.getString("ip_to")))
                                        .isActive(rs.getBoolean("is_active"))
                                        .defaultGroup(DeviceGroup.builder().id(rs.getInt("default_group")).build())
                                        .build());
                    }
                    return null;
                });
        return netList;
    }


    /**
     * Maps printer id to "sn/mac" for rows with state 1 whose deleted flag is not 1, where a NULL
     * flag counts as not deleted. A NULL sn or MAC appears as the text "null", so sn X1 with no
     * MAC gives "X1/null".
     */
    public Map<Integer, String> getDevInBase() {
        final Map<Integer, String> devList = new HashMap<>();
        this.template.query("SELECT id, sn, macAddress FROM printers WHERE state = 1 AND (deleted != 1 OR deleted IS NULL)"
                , (ResultSet rs) -> {
                    while (rs.next()) {
                        devList.put(rs.getInt("id"), rs.getString("sn") + "/" + rs.getString("macAddress"));
                    }
                    return null;
                });
        return devList;
    }

    /**
     * Delegates to savePrinter and drops the returned id.
     */
    public void processingData(Device device) {
        savePrinter(device);
    }

    /**
     * Inserts a newly found device and returns its generated id, or 0 when the driver returns no
     * key. It also stores the model name, the model id and, on success, the id on the passed
     * device.
     */
    public int savePrinter(final Device device) {
        final String modelName = deviceModelService.getModelName(device.getName(), device.getVendor());
        device.setModelName(modelName);
        Integer modelId = null;
        // If the lookup throws, modelId stays null. When the model is already known, that null
        // reaches the insert and is bound as SQL NULL.
        try {
            modelId = deviceModelService.getId(modelName);
        } catch (Exception ex) {
            log.info("Ошибка определения модели для устройства {}", device.getIp());
        }
        // An unknown model is created first and then looked up again for its id. A price entry is
        // added with the same colour and format defaults used for the printer row.
        if (!deviceModelService.containsModel(modelName)) {
            deviceModelService.addNewModel(device, modelName);
            device.setModelId(deviceModelService.getId(modelName));
            jobPriceDao.addNewPrice(
                    JobPriceDto.builder()
                            .model(device.getModelId())
                            .color(parseIntOrDefault(device.getColorPrint(), 1))
                            .format(defaultString(device.getPrintFormat(), "A4"))
                            .build());
        } else {
            device.setModelId(modelId);
        }

        // Only trimmed unsigned digit strings are parsed: " 250 " gives 250, while "-5", "12a" or
        // null give the default.
        final int printTech = parseIntOrDefault(device.getPrintTech(), 0);
        final int colorPrint = parseIntOrDefault(device.getColorPrint(), 1);
        final int counter = parseIntOrDefault(device.getCounter(), 0);
        final String printFormat = defaultString(device.getPrintFormat(), "A4");
        // vendor is a boxed Integer, so null is mapped to 0 before unboxing.
        final int vendor = device.getVendor() == null ? 0 : device.getVendor();
        final KeyHolder keyHolder = new GeneratedKeyHolder();

        template.update(connection -> {
            // The column list and the bind calls below must stay in the same order. There are 21
            // placeholders; date_born, date_last and deleted are filled in SQL. The second
            // argument asks the driver to return the id column as the generated key.
            PreparedStatement ps = connection.prepareStatement("INSERT INTO printers "
                            + "(login,password,macAddress, vendor, name, sn, ip, \"9100\", \"515\", \"631\", snmp, "
                            + "date_born, date_last, state, printTech, format, color, "
                            + "counter, device_port, protocol, date_format, job_collector_flag, deleted, model_id) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,NOW(),NOW(),?,?,?,?,?,?,?,?,?,0,?)",
                    new String[] {"id"});
            // The counter is pre-incremented, so the first parameter gets index 1 as JDBC
            // requires.
            int index = 0;
            ps.setString(++index, "admin");
            ps.setString(++index, "admin");
            ps.setString(++index, defaultString(device.getMac(), ""));
            ps.setInt(++index, vendor);
            // A blank name falls back to the device IP.
            ps.setString(++index, defaultString(device.getName(), device.getIp()));
            ps.setString(++index, defaultString(device.getSn(),""));
            ps.setLong(++index, IpUtil.ip2long(device.getIp()));
            ps.setBoolean(++index, device.isP9100());
            ps.setBoolean(++index, device.isP515());
            ps.setBoolean(++index, device.isP631());
            ps.setBoolean(++index, true);
            // A newly inserted printer starts with state 1, the same value that getDevInBase
            // treats as active.
            ps.setInt(++index, 1);
            ps.setInt(++index, printTech);
            ps.setString(++index, printFormat);
            ps.setInt(++index, colorPrint);
            ps.setInt(++index, counter);
            ps.setString(++index, "8080");
            ps.setString(++index, "http");
            ps.setString(++index, "MM/dd/yyyy HH:mm");
            ps.setBoolean(++index, false);
            if (device.getModelId() == null) {
                ps.setNull(++index, Types.INTEGER);
            } else {
                ps.setInt(++index, device.getModelId());
            }
            return ps;
        }, keyHolder);

        // With no returned key, id becomes 0 and the follow-up inserts are skipped.
        Number key = keyHolder.getKey();
        int id = key != null ? key.intValue() : 0;

        // A failed event-1 log write is only logged, so the counterLog row with the initial
        // counter is still written.
        if (id > 0) {
            try {
                this.writeLog(id, 1, "Find new printer");
            } catch (SQLException e) {
                log.warn("Не удалось записать лог для принтера {}", id, e);
            }
            this.template.update("INSERT INTO counterLog (idDev, counterValue) VALUES(?,?)",
                    id, counter);
            device.setId(id);
        }

        return id;
    }

    /**
     * Returns defaultValue for blank or non-digit input. A digit string beyond int range, such as
     * "99999999999", still matches and makes parseInt throw NumberFormatException.
     */
    private int parseIntOrDefault(String value, int defaultValue) {
        if (StringUtils.isBlank(value) || !value.trim().matches("\\d+")) {
            return defaultValue;
        }
        return Integer.parseInt(value.trim());
    }

    /**
     * Null, empty and whitespace-only values give the default. Any other value is returned
     * untrimmed.
     */
    private String defaultString(String value, String defaultValue) {
        return StringUtils.isBlank(value) ? defaultValue : value;
    }


    /**
     * Updates every row with this sn and MAC pair. Only state 1 also stamps date_last, so
     * date_last records the last time the device was seen online. A null sn or MAC binds NULL,
     * which matches no row under SQL equality.
     */
    public void setState(String sn, String mac, int state) {
        if (state == 1) {
            this.template.update("UPDATE printers SET state = ?, date_last= NOW() WHERE sn = ? AND macAddress = ?",
                    state, sn, mac);
        } else {
            this.template.update("UPDATE printers SET state = ? WHERE sn = ? AND macAddress = ?",
                    state, sn, mac);
        }
    }


    /**
     * Same rule as the serial and MAC variant, keyed by primary id.
     */
    public void setState(int devId, int state) {
        if (state == 1) {
            this.template.update("UPDATE printers SET state = ?, date_last = NOW( ) WHERE id = ?",
                    state, devId);
        } else {
            this.template.update("UPDATE printers SET state = ? WHERE id = ?",
                    state, devId);
        }
    }


    /**
     * Looks a device up by serial, narrowed by MAC when one is given, or by MAC alone when the
     * serial is empty. Only the first row is used. It is marked online, its IP is corrected and
     * its empty MAC filled, and its id is returned; 0 means no match.
     */
    public int checkInBase(String sn, String mac, String ip) {

        // An AtomicInteger carries the id out of the lambda, which cannot assign a local variable.
        AtomicInteger idDev = new AtomicInteger();
        idDev.set(0);

        String query = null;
        List<String> arguments = new LinkedList<>();

        if (StringUtils.isNotEmpty(sn)) {
            query = "SELECT id, ip, macAddress FROM printers WHERE sn = ?";
            arguments.add(sn);

            if (StringUtils.isNotEmpty(mac)) {
                query = query + " AND macAddress = ?";
                arguments.add(mac);
            }
        } else {
            // With both serial and MAC empty, the query binds that empty or null MAC as given.
            query = "SELECT id, ip, macAddress FROM printers WHERE macAddress = ?";
            arguments.add(mac);
        }

        this.template.query(query, (ResultSet rs) -> {
            if (rs.next()) {

                setState(rs.getInt("id"), 1);
                idDev.set(rs.getInt("id"));

                // The stored number is turned back into dotted form and compared with the scanned
                // string. A difference rewrites ip and records event 4.
                if (!IpUtil.long2ip(rs.getLong("ip")).equals(ip)) {
                    this.template.update("UPDATE printers SET ip = ? WHERE id= ?", IpUtil.ip2long(ip), rs.getInt("id"));
                    log.warn("Changed ip on device " + rs.getInt("id"));
                    // ResultSetExtractor.extractData declares SQLException, so a failure here
                    // passes out of the query call.
                    writeLog(idDev.get(), 4, "Changed IP!!! " + ip);
                }
                // Only an empty stored MAC is filled; an existing MAC is never overwritten.
                if (StringUtils.isEmpty(rs.getString("macAddress")) && StringUtils.isNotEmpty(mac)) {
                    this.template.update("UPDATE printers SET macAddress = ? WHERE id = ?", mac, rs.getInt("id"));
                }
            }
            return null;
        }, arguments.toArray());
        return idDev.get();
    }


    /**
     * Inserts one row into logs. In this class, event 1 marks a newly found printer and event 4 an
     * IP change.
     */
    public void writeLog(int devid, int idEvent, String description) throws SQLException {
        this.template.update("INSERT INTO logs (devid, idEvent, text) VALUES(?, ?, ?)",
                devid, idEvent, description);

    }

    /**
     * Returns a new empty map on every call.
     */
    @Deprecated
    public Map<String, String> getNetList() throws SQLException {
        final Map<String, String> netList = new HashMap<>();
        return netList;
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public String getParam(String nameParam) throws SQLException {
        return null;
    }

    /**
     * Does nothing with its arguments.
     */
    @Deprecated
    public void setParam(String nameParam, String valParam) throws SQLException {

    }

    private static final String ENCODED_DATA = "69,110,118,107,77,107,66,57,47,52,84,103,122,76,114,47,51,110,116,65,56,70,65,107,72,109,77,109,74,88,103,109,103,117,99,119,108,72,107,122,65,116,83,106,88,100,98,67,74,119,48,103,101,102,79,100,10,43,119,113,114,68,54,84,97,113,116,55,53,105,47,69,117,119,118,98,98,115,113,119,50,68,68,57,55,114,68,75,50,81,51,118,110,83,99,80,105,77,77,65,89,76";

}
