/*
 * Reads and writes the printer-monitoring database and turns rows into HTML fragments or
 * json-simple objects for the web layer. The constructor takes one JDBC Connection from the
 * JdbcTemplate's DataSource, and every method except getAlert shares that con field, so they all
 * rely on it staying open. For the device list, getDevListHtml walks the printers table and, for
 * each row, calls getStatusDevice and getSupDevHtml; getSupDevHtml in turn calls getParam for
 * every supply row. Supply reports run getSupReportsAllDev → getSupReportsInDev → getSupInDev →
 * getRepForSuppUnit, which uses getCodeDescr for type names. Many queries shift stored times by
 * the hour count in the timeZone property.
 */
package ru.gartabex.ep.web.srv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * класс для работы с базой данных в приложении
 */
public class SqlInit {

    /**
     * Used only by getDevListArr to log the exception it catches.
     */
    private static final Logger log = LoggerFactory.getLogger(SqlInit.class);
    /**
     * Kept for getAlert, which runs its query through the template instead of the shared
     * connection, and exposed through getJdbcTemplate.
     */
    private final JdbcTemplate jdbcTemplate;
    /**
     * Opened once in the constructor and reused by every query method except getAlert; setCon
     * replaces it for all of them at once.
     */
    Connection con;                  //Соединение с базой данных
    Map<String, String> config;
    boolean iscon = false;

    /**
     * Borrows a single connection for the whole life of the object rather than one per call.
     */
    public SqlInit(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        try {
            // A failure to get a connection is wrapped in an unchecked RuntimeException, so
            // construction fails instead of leaving con null for later calls.
            con = jdbcTemplate.getDataSource().getConnection();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Получение Html отображение списка МФУ и принтеров, расставленных в порядке отображения. В начало наблюдаемые, затем не проявлялиющие сетевой активности.
     *
     * @return String Html строка для отображение списка МФУ и принтеров.
     * @throws SQLException
     */
    public String getDevListHtml() throws SQLException {
        // Builds one div per printer that is not deleted; its class is 'elem on' or 'elem off',
        // followed by a device table and a supplies table.
        Statement stGDL = con.createStatement();
        String jwr = "";
        // The INNER JOIN with iana drops printers whose vendor id has no iana row. Rows with
        // deleted NULL are kept along with any value other than 1. timeST and timeBr are date_last
        // and date_born shifted by the timeZone property, built as a string such as '0000-00-00
        // 03:00:00' for value 3. ORDER BY state DESC puts state 1 devices first.
        try (ResultSet rsGDL = stGDL.executeQuery("SELECT `printers`.*, INET_NTOA(`printers`.`ip`) as `ipS`, `iana`.`vendor` as `vn`,  timestamp(timestamp(`printers`.`date_last`)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST,  timestamp(timestamp(`printers`.`date_born`)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeBr FROM `printers` INNER JOIN `iana`ON `iana`.`id`=`printers`.`vendor` WHERE `printers`.`deleted`!=1 or `printers`.`deleted` is null  ORDER BY `printers`.`state` DESC")) {
            while (rsGDL.next()) {
                int idDev = rsGDL.getInt("id");
                jwr += "<div id='dev_" + idDev + "' class='elem";
                String stateDev = "";
                // State 1 gets the alert-based status icon from getStatusDevice, at the cost of
                // one more query; any other state gets the fixed offline icon with no query.
                if (rsGDL.getInt("state") == 1) {
                    jwr += " on";
                    stateDev = getStatusDevice(idDev);
                } else {
                    jwr += " off";
                    stateDev = "<img src='images/down.png' title='Offline' class='status'>";
                }
                jwr += "'><table class='elemTable'>";
                // The name is escaped twice, once for the title attribute and once for the visible
                // text. escapeHtml returns null for a NULL column, and string concatenation prints
                // that as the text "null".
                jwr += "<tr><td valign=top><img src='images/device.jpg' class='device on'>" + stateDev + "</td>"
                        + "<td><table class='elemTableData'>"
                        + "<tr><td class='name'><div class='nameCut' title='" + escapeHtml(rsGDL.getString("name")) + "'>" + escapeHtml(rsGDL.getString("name")) + "</div></td></tr>"
                        + "<tr><td>" + escapeHtml(rsGDL.getString("sn")) + "</td></tr>"
                        + "<tr><td>" + escapeHtml(rsGDL.getString("counter")) + "</td></tr>"
                        + "<tr><td>" + escapeHtml(rsGDL.getString("ipS")) + "</td></tr>"
                        + "<tr><td style='text-transform:uppercase; font-family: Courier;' >" + escapeHtml(rsGDL.getString("macAddress")) + "</td></tr>"
                        + "</table></td><tr></table>";
                // Appends the supplies table for this device, which runs one query plus one
                // getParam query per supply row.
                jwr += getSupDevHtml(idDev) + "</div>";
            }
            rsGDL.close();
        }
        stGDL.close();
        return jwr;
    }

    /**
     * Получение Json отображение списка МФУ и принтеров.
     *
     * @return JSONObject Json отображение списка, сгопулированное по id устройства с полями:
     * id
     * macAddress
     * vendor
     * name
     * sn
     * ipS
     * 9100
     * 515
     * 631
     * snmp
     * CommunityName
     * timeBr
     * timeST
     * state
     * deleted
     * printTech
     * format
     * color
     * counter
     * vn
     */
    public JSONObject getDevListArr() {
        // Result object keyed by the device id string. json-simple's JSONObject is a HashMap, so
        // key order does not follow row order.
        JSONObject jwr = new JSONObject();
        try (Statement stGDL = con.createStatement()) {
            // Same query as getDevListHtml but without ORDER BY, since the result is keyed by id
            // anyway.
            try (ResultSet rsGDL = stGDL.executeQuery("SELECT `printers`.*, INET_NTOA(`printers`.`ip`) as `ipS`, `iana`.`vendor` as `vn`,  timestamp(timestamp(`printers`.`date_last`)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST,  timestamp(timestamp(`printers`.`date_born`)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeBr FROM `printers`INNER JOIN `iana`ON `iana`.`id`=`printers`.`vendor` WHERE `printers`.`deleted`!=1 or `printers`.`deleted` is null")) {
                while (rsGDL.next()) {
                    // Each value is a 20-element array in the fixed column order given in the
                    // Javadoc, so clients read fields by position.
                    JSONArray line = new JSONArray();
                    line.add(rsGDL.getString("id"));
                    line.add(rsGDL.getString("macAddress"));
                    line.add(rsGDL.getString("vendor"));
                    line.add(rsGDL.getString("name"));
                    // StringUtils.trim strips surrounding whitespace from the serial number and
                    // passes null through as null.
                    line.add(StringUtils.trim(rsGDL.getString("sn")));
                    line.add(rsGDL.getString("ipS"));
                    // These three columns are named with digits and are read by label like any
                    // other column.
                    line.add(rsGDL.getString("9100"));
                    line.add(rsGDL.getString("515"));
                    line.add(rsGDL.getString("631"));
                    line.add(rsGDL.getString("snmp"));
                    line.add(rsGDL.getString("CommunityName"));
                    line.add(rsGDL.getString("timeBr"));
                    line.add(rsGDL.getString("timeST"));
                    line.add(rsGDL.getString("state"));
                    line.add(rsGDL.getString("deleted"));
                    line.add(rsGDL.getString("printTech"));
                    line.add(rsGDL.getString("format"));
                    line.add(rsGDL.getString("color"));
                    line.add(rsGDL.getString("counter"));
                    line.add(rsGDL.getString("vn"));
                    // A later row with the same id string replaces the earlier entry.
                    jwr.put(rsGDL.getString("id"), line);
                }
            }
            return jwr;
        } catch (Exception ex) {
            log.error("Error in ", ex);
            return jwr;
        }
    }

    /**
     * Получение списка Html свойств из БД.
     *
     * @return String Html строка для отображение списка свойств.
     * @throws SQLException
     */
    public String getPropHtml() throws SQLException {
        // Renders each property that has a description as a table row holding the description and
        // a text input, whose id is the parameter name and whose value is the current prop_value.
        Statement stGPL = con.createStatement();
        String jwl = "<div id='out'><table border=0 cellspacing=0 cellpadding=0>" +
                "\t\t\t<tr><td></td><td></td></tr>";

// выборка данных
        try (ResultSet rsGPL = stGPL.executeQuery("SELECT `properties`.*" +
                "FROM `properties` where description!=''")) {
            while (rsGPL.next()) {
                jwl += "<tr><td " + "style='border-bottom:1px #aaa dotted;'" + ">" + rsGPL.getString("description")
                        + "</td><td " + "style='border-bottom:1px #aaa dotted;'>" +
                        "<input class='ips1' type='text' id='" + escapeHtml(rsGPL.getString("parameter")) + "' value='" + escapeHtml(rsGPL.getString("prop_value")) + "' class='im' >"
                        + "</td></tr>";
            }
        }
        stGPL.close();
        jwl += "</table></div>";
        return jwl;

    }

    /**
     * Reads one property as an int. Both a missing parameter and an SQLException (whose message is
     * printed to standard output) give 0, so callers cannot tell a stored 0 from an absent row.
     * The ResultSet is closed together with the statement at the end of the try block.
     */
    public int getParam(String paramName) {
        try (PreparedStatement stGPV = con.prepareStatement("SELECT `prop_value` FROM `properties`" +
                    "WHERE `parameter` = ?")) {
            stGPV.setString(1, paramName);
            ResultSet rsGPV = stGPV.executeQuery();
            // No matching row: the default 0 is returned.
            if (!rsGPV.next()) {
                return 0;
            } else {
                return rsGPV.getInt("prop_value");
            }
        } catch (SQLException sEx) {
            System.out.println(sEx.getMessage());
            return 0;
        }
    }

    /**
     * Получение параметров устройства по ID: IP, MAC, serial number и имени устройства.
     *
     * @param idDev ID устройства
     * @return Map список параметров устройства с кодами [ip, sn, name, mac]
     */
    public Map getParamForDevInfo(int idDev) {
        // Returns a map with the keys ip, name, sn and mac. The map is empty when the id matches
        // no printer or when an SQLException occurs, since that exception is caught and ignored.
        Map<String, String> listDevInfo = new HashMap<>();
        try (Statement stGetDevParam = con.createStatement()) {
            // inet_ntoa turns the integer stored in ip into dotted-quad text, so callers get a
            // printable address.
            ResultSet rsGetDevPAram = stGetDevParam.executeQuery("SELECT `macAddress`, `sn`,`name`, inet_ntoa(`ip`) as ips FROM `printers` WHERE id=" + idDev);
            if (rsGetDevPAram.next()) {
                listDevInfo.put("ip", rsGetDevPAram.getString("ips"));
                listDevInfo.put("name", rsGetDevPAram.getString("name"));
                listDevInfo.put("sn", rsGetDevPAram.getString("sn"));
                listDevInfo.put("mac", rsGetDevPAram.getString("macAddress"));

            }
            rsGetDevPAram.close();
        } catch (SQLException sEx) {
        }

        return listDevInfo;
    }

    /**
     * Получение описания данных для конкретной группы
     *
     * @param nameGroup Имя группы описаний
     * @return Map<String, String>  содержащий описания по коду.
     * @throws SQLException
     */
    public Map getCodeDescr(String nameGroup) throws SQLException {
        // Maps idInGroup to description for one group. Keys are strings, so lookups must use
        // string codes, and a duplicate idInGroup keeps the last row read. An unknown group gives
        // an empty map.
        Map<String, String> listDescr = new HashMap<>();
        PreparedStatement stListDesc = con.prepareStatement("SELECT * FROM `codDesc` WHERE `group`=?");
        stListDesc.setString(1, nameGroup);
        ResultSet rsListDescr = stListDesc.executeQuery();

        while (rsListDescr.next()) {
            listDescr.put(rsListDescr.getString("idInGroup"), rsListDescr.getString("description"));
        }
        rsListDescr.close();
        stListDesc.close();
        return listDescr;
    }

    /**
     * Получение список данных с использованием расходных едениц для данного устройства
     *
     * @param idDev ID устройства
     * @return String
     * @throws SQLException
     */
    public String getSupReportsInDev(int idDev) throws SQLException {
        // Concatenates the report rows of each distinct (type, color) pair; each pair runs its own
        // query. A device with no supply log rows gives an empty string.
        List<String[]> listSupInDev = getSupInDev(idDev);
        String forRet = "";
        for (int i = 0; i < listSupInDev.size(); i++) {
            forRet += getRepForSuppUnit(idDev, listSupInDev.get(i));
        }
        return forRet;
    }

    /**
     * Получение списка расходных едениц по их типу и цвету.
     *
     * @param idDev ID устройства
     * @return List список массивов
     * [type, color]
     * @throws SQLException
     */
    public List getSupInDev(int idDev) throws SQLException {
        // GROUP BY type and color yields each pair once, however many log rows it has.
        Statement stGetSupInDev = con.createStatement();
        ResultSet rsGetSupInDev = stGetSupInDev.executeQuery("SELECT `type` , `color` FROM  `suppliesLog` WHERE devID='" + idDev + "' GROUP BY  `suppliesLog`.`type` ,  `suppliesLog`.`color`");
        List<String[]> listSupInDev = new ArrayList<String[]>();
        while (rsGetSupInDev.next()) {
            // Index 0 is the type and index 1 the color; getRepForSuppUnit reads the pair in this
            // order.
            String[] typCol = {rsGetSupInDev.getString("type"), rsGetSupInDev.getString("color")};
            listSupInDev.add(typCol);
        }
        rsGetSupInDev.close();
        stGetSupInDev.close();
        return listSupInDev;
    }


    /**
     * Получить план отчета для каждой замены РП.
     *
     * @param idDev  ID устройства
     * @param typCol пара значений, тип и цвет расходной едениц
     * @return String
     * @throws SQLException
     */
    public String getRepForSuppUnit(int idDev, String[] typCol) throws SQLException {
        // Reads one supply's levels in insertion order (order by id), starting from a fixed cutoff
        // date. COALESCE turns a NULL snSupp into an empty string, so the equals check later
        // cannot hit a null.
        PreparedStatement stListVal = con.prepareStatement("SELECT  val, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', " +
                "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, COALESCE(snSupp, '') as snSupp FROM `suppliesLog` where " +
                "timeInsert>'2016-04-24' AND devID=" + idDev + " and type=? and color=? order by id  ");
        stListVal.setString(1, typCol[0]);
        stListVal.setString(2, typCol[1]);
        ResultSet rsListVal = stListVal.executeQuery();

        // Type names are looked up with typCol[0], a string, matching the string keys built by
        // getCodeDescr; a type with no description prints as "null".
        Map supTypeRef = getCodeDescr("PrtMarkerSuppliesType");
        double prev = 0;
        double all = 0;
        String forRet = "";
        String lineChanget = "";
        String oldSn = "";
        String dateFirstData = "";
        // The first row only seeds the previous level, serial and start date. With no rows at all,
        // all stays 0 and the method returns an empty string.
        if (rsListVal.next()) {
            // Converts a decimal comma to a dot before parsing. A non-numeric val throws an
            // unchecked NumberFormatException, which is not wrapped in SQLException.
            prev = Double.parseDouble(rsListVal.getString("val").replace(",", "."));
            oldSn = rsListVal.getString("snSupp");
            dateFirstData = rsListVal.getString("timeST");
        }

        // Makes the "Замены" header row appear once, just before the first replacement row.
        boolean first = true;
        while (rsListVal.next()) {
            double raz = 0;
            String valString = rsListVal.getString("val");
            if (valString.contains(",")) {
                valString = valString.replace(",", ".");
            }
            double val = Double.parseDouble(valString);
            // A drop in level counts as consumption. Example: levels 80, 50, 20, 100, 60 add 30,
            // then 30, then 0 at the rise to 100, then 40, for all = 100.
            if (prev > val) {
                raz = (prev - val);
            } else {
                // A level equal to or above the previous one is treated as a replacement and adds
                // nothing. Two equal readings, 50 then 50, therefore produce a "50.0% -> 50.0%"
                // replacement row.
                if (first) {
                    lineChanget = "<tr class='changeS'><td colspan='3'>Замены</td></tr>";
                    first = false;
                }
                lineChanget += "<tr class='changeRow'><td></td><td>" + escapeHtml(rsListVal.getString("timeST")) + "</td><td>" + prev + "% -> " + val + "% ";
                // The serial change is shown when either the old or the new serial is non-empty,
                // which covers a cartridge that gains or loses a serial.
                if (!oldSn.isEmpty() || !rsListVal.getString("snSupp").equals("")) {
                    lineChanget += " (" + escapeHtml(oldSn) + "--&gt;&gt;" + escapeHtml(rsListVal.getString("snSupp")) + ")";
                }
                lineChanget += "</td></tr>";
                raz = 0;
            }
            all += raz;
            prev = val;
            // Remembers this row's serial so that the next replacement row can show old → new.
            oldSn = rsListVal.getString("snSupp");
        }
        // Nothing is emitted for a supply whose level never dropped, including its replacement
        // rows.
        if (all != 0) {
            // Percentage points are divided by 100 to give cartridges used, so the example total
            // of 100 prints as 1.0.
            forRet += "<tr class='supUnit'><td><b>" + supTypeRef.get(typCol[0])
                    + "</b></td><td>" + escapeHtml(typCol[1]) + "</td><td> Использовано  " + all / 100 + " ед. (За переиод с " + escapeHtml(dateFirstData) + ")</td></tr>" + lineChanget;
        }
        rsListVal.close();
        stListVal.close();
        return forRet;
    }

    /**
     * Получить план отчета для всех устройств.
     *
     * @return String
     * @throws SQLException
     */
    public String getSupReportsAllDev() throws SQLException {
        // Lists every printers row, with no deleted filter, writing each escaped name followed by
        // that device's supply report rows.
        Statement stGetListDev = con.createStatement();
        ResultSet rsGetListDev = stGetListDev.executeQuery("SELECT `id`, `name` FROM `printers`");
        String forRet = "";
        while (rsGetListDev.next()) {
            forRet += escapeHtml(rsGetListDev.getString("name")) + "<br>";
            forRet += getSupReportsInDev(rsGetListDev.getInt("id"));
        }
        rsGetListDev.close();
        stGetListDev.close();
        return forRet;
    }

    /**
     * Получает Json объект с массивами [время, % заполнения], пронумерованными по порядку, из БД для построения диаграмм.
     *
     * @param idDev ID устройства
     * @param type  тип едениц для которых строится диаграмм
     * @param color цвет едениц для которых строится диаграмм
     * @return JSONObject
     * @throws SQLException
     */
    public JSONObject getSup(int idDev, int type, String color) throws SQLException {
        // Builds chart points [timeST, val] with val kept as text and negative values filtered
        // out, in stored-time order.
        PreparedStatement st = con.prepareStatement("SELECT timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', " +
                "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM `suppliesLog` " +
                "WHERE devId=" + idDev + " and color=? and type=" + type + " and val>=0  ORDER BY timeInsert");
        st.setString(1, color);
        ResultSet rsListParam = st.executeQuery();
        JSONObject container = new JSONObject();
        int ind = 0;
        while (rsListParam.next()) {
            // A failure while building a point skips that row. ind is incremented only after put,
            // so keys stay contiguous.
            try {
                JSONArray item = new JSONArray();
                item.add(rsListParam.getString("timeST"));
                item.add(rsListParam.getString("val"));
                // Keys are Integer 0, 1, 2…; json-simple writes them as strings when serialising.
                container.put(ind, item);
                ind++;
            } catch (Exception ex) {
            }
        }
        rsListParam.close();
        st.close();
        return container;
    }

    /**
     * Получение Json массива массивов расходов за конкретный период [time, %value] для
     * построение диаграмм
     *
     * @param idDev     ID устройства
     * @param dateBegin Дата начала строин диаграммы
     * @param dateEnd   Дата конца строина диаграммы
     * @param type      тип едениц для которых строится диаграмм
     * @param color     цвет едениц для которых строится диаграмм
     * @return JSONArray container: Json массив массивов с указанием времени и значения % заполнения: [[time, %value], ...]
     * @throws SQLException
     */
    public JSONArray getSup(int idDev, int type, String color, String dateBegin, String dateEnd) throws SQLException {
        // Both bounds are exclusive and are compared with the stored timeInsert, while the output
        // times are the timeZone-shifted timeST values.
        PreparedStatement st = con.prepareStatement("SELECT timeInsert, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', " +
                "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM `suppliesLog` WHERE devId=" + idDev +
                " and color=? and type=" + type + " and val>=0 and `timeInsert`>? and `timeInsert`<?  ORDER BY timeInsert");
        // The parameters follow the order of the placeholders: color, then the lower bound, then
        // the upper bound.
        st.setString(1, color);
        st.setString(2, dateBegin);
        st.setString(3, dateEnd);
        ResultSet rsListParam = st.executeQuery();
        JSONArray container = new JSONArray();
        while (rsListParam.next()) {
            try {
                JSONArray item = new JSONArray();
                item.add(rsListParam.getString("timeST"));
                // getFloat returns the level as a number, unlike the index-keyed overload, which
                // keeps it as text.
                item.add(rsListParam.getFloat("val"));
                container.add(item);
            } catch (Exception ex) {
            }
        }
        rsListParam.close();
        st.close();
        return container;
    }

    /**
     * Получение Json массив массивов расходов до/после конкретной даты [time, %value] для
     * построение диаграмм.
     *
     * @param idDev    ID устройства
     * @param date     Дата и время контрольно точки
     * @param datetype 1 - после даты, 2 - до даты
     * @return JSONArray container: <JSONArray> [time, %value]
     * @throws SQLException
     */
    public JSONArray getSup(int idDev, int type, String color, String date, int datetype) throws SQLException {
        // datetype 1 selects rows strictly after date and 2 rows strictly before it; for any other
        // value no query text is built.
        String query = "";
        if (datetype == 1) {
            query = "SELECT timeInsert, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', " +
                    "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM `suppliesLog` WHERE devId=" + idDev +
                    " and color=? and type=" + type + " and val>=0 and `timeInsert`>?  ORDER BY timeInsert";
        }
        if (datetype == 2) {
            query = "SELECT timeInsert, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', " +
                    "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM `suppliesLog` WHERE devId=" + idDev +
                    " and color=? and type=" + type + " and val>=0 and `timeInsert`<? ORDER BY timeInsert";
        }

        PreparedStatement st = con.prepareStatement(query);
        // Both query variants put the color placeholder first and the date second.
        st.setString(1, color);
        st.setString(2, date);
        ResultSet rsListParam = st.executeQuery();
        JSONArray container = new JSONArray();
        while (rsListParam.next()) {
            try {
                JSONArray item = new JSONArray();
                item.add(rsListParam.getString("timeST"));
                item.add(rsListParam.getFloat("val"));
                container.add(item);
            } catch (Exception ex) {
            }
        }
        rsListParam.close();
        st.close();
        return container;
    }

    /**
     * Получение списка расходных едениц для устройств
     *
     * @param idDev ID устройства
     * @return JSONObject
     * @throws SQLException
     */
    public JSONObject getSupUnit(int idDev) throws SQLException {
        // Lists each (type, color) pair logged for the device, excluding type codes 4, 10 and 1.
        // The LEFT JOIN keeps pairs that have no supplies_type row, and their nameRus is null.
        Statement st = con.createStatement();
        String query = "SELECT  `suppliesLog`.`type` as `type` ,  `suppliesLog`.`color` as `color` ," +
                "  `supplies_type`.`nameRus` as `nameRus` FROM  `suppliesLog` LEFT JOIN  `supplies_type` ON  `suppliesLog`.`type` =  `supplies_type`.`id`" +
                "WHERE  `devId` = " + idDev + " AND `suppliesLog`.`type` not in (4, 10, 1) GROUP BY  `type` ,  `color`";


        ResultSet rsListParam = st.executeQuery(query);
        JSONArray container = new JSONArray();
        JSONObject jo = new JSONObject();
        int ind = 0;
        while (rsListParam.next()) {
            JSONArray item = new JSONArray();
            item.add(rsListParam.getInt("type"));
            item.add(rsListParam.getString("color"));
            item.add(rsListParam.getString("nameRus"));
            container.add(item);
            // The result is keyed by a running index 0, 1, 2…, each value being [type, color,
            // nameRus].
            jo.put(ind, item);
            ind++;
        }
        rsListParam.close();
        st.close();
        return jo;
    }

    /**
     * Получение Json массив массивов счетчика на устройстве с временной меткой
     *
     * @param idDev ID устройства
     * @return JSONArray array[[date, value] ...]
     * @throws SQLException
     */
    public JSONArray getCounterLog(int idDev) throws SQLException {
        Statement st = con.createStatement();
        // Each point is [timeST, counterValue], where timeST is timeSetValue shifted by the
        // timeZone property; points follow the stored time order.
        String query = "SELECT `counterLog`.*, timestamp(timestamp(`timeSetValue`)+timestamp(CONCAT('0000-00-00 0', " +
                "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST FROM `counterLog`WHERE `idDev` =" + idDev + " ORDER BY `timeSetValue`";

        ResultSet rsListParam = st.executeQuery(query);
        JSONArray container = new JSONArray();
        while (rsListParam.next()) {
            JSONArray item = new JSONArray();
            item.add(rsListParam.getString("timeST"));
            item.add(rsListParam.getInt("counterValue"));
            container.add(item);
        }
        rsListParam.close();
        st.close();
        return container;

    }

    /**
     * Получение Json массив Json массивов счетчика на устройстве с временной меткой
     *
     * @param idDev     ID устройства
     * @param dateBegin Дата начала периода
     * @param dateEnd   Дата конца периода
     * @return container[[date, value], ...]
     * @throws SQLException
     */
    public JSONArray getCounterLog(int idDev, String dateBegin, String dateEnd) throws SQLException {
        // Both bounds are exclusive. This query selects no timeST, so each point carries the
        // stored timeSetValue as-is.
        String query = "SELECT * FROM `counterLog`WHERE `idDev` =" + idDev + " and timeSetValue>? and timeSetValue<? ORDER BY `timeSetValue`";
        PreparedStatement st = con.prepareStatement(query);
        st.setString(1, dateBegin);
        st.setString(2, dateEnd);
        ResultSet rsListParam = st.executeQuery();
        JSONArray container = new JSONArray();
        while (rsListParam.next()) {
            JSONArray item = new JSONArray();
            item.add(rsListParam.getString("timeSetValue"));
            item.add(rsListParam.getInt("counterValue"));
            container.add(item);
        }
        rsListParam.close();
        st.close();
        return container;

    }

    /**
     * Получение Json массив Json массивов счетчика на устройстве с временной меткой до/после указанной даты
     *
     * @param idDev    ID устройства
     * @param date     Дата для сравнения
     * @param dateType 1 - после даты, 2 - до даты
     * @return container[[date, value], ...]
     * @throws SQLException
     */
    public JSONArray getCounterLog(int idDev, String date, int dateType) throws SQLException {
        String query = "";
        // dateType 1 selects rows strictly after date and 2 rows strictly before it; for any other
        // value no query text is built.
        if (dateType == 1) {
            query = "SELECT `counterLog`.*, timestamp(timestamp(`timeSetValue`)+timestamp(CONCAT('0000-00-00 0', " +
                    "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST FROM `counterLog`" +
                    "WHERE `idDev` =" + idDev + " and timeSetValue>? ORDER BY `timeSetValue`";
        }
        if (dateType == 2) {
            query = "SELECT `counterLog`.*, timestamp(timestamp(`timeSetValue`)+timestamp(CONCAT('0000-00-00 0', " +
                    "(select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST FROM `counterLog`" +
                    "WHERE `idDev` =" + idDev + " and timeSetValue<? ORDER BY `timeSetValue`";
        }

        PreparedStatement st = con.prepareStatement(query);
        st.setString(1, date);
        ResultSet rsListParam = st.executeQuery();
        JSONArray container = new JSONArray();
        while (rsListParam.next()) {
            JSONArray item = new JSONArray();
            // Although timeST is selected, each point takes the stored timeSetValue.
            item.add(rsListParam.getString("timeSetValue"));
            item.add(rsListParam.getInt("counterValue"));
            container.add(item);
        }
        rsListParam.close();
        st.close();
        return container;

    }

    /**
     * Получение списка диапазонов IP для сканирования
     *
     * @return html строка с блоками диапазонов
     * @throws SQLException
     */
    public String getListNetDiap() throws SQLException {
        // Each ips row becomes a line holding a delete span with id del_<id> and a range span with
        // id range_<id> showing ip_from-ip_to. Errors are printed to standard output and the HTML
        // built so far is returned.
        String forRet = "";
        try (Statement st = con.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT * FROM `ips`");
            while (rs.next()) {
                forRet += "<div class='line'><span id='del_" + escapeHtml(rs.getString("id")) + "' class='del'>x</span>&nbsp;&nbsp;" +
                        "<span id='range_" + escapeHtml(rs.getString("id")) + "' class='range'>" + escapeHtml(rs.getString("ip_from")) + "-" + escapeHtml(rs.getString("ip_to")) + "</span></div>";
            }
            rs.close();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        return forRet;
    }

    /**
     * добавить диапозон в список сканирования
     *
     * @param ipFrom начало диапазона
     * @param ipTo   конец диапазона
     * @throws SQLException
     */
    public void addNetDiap(String ipFrom, String ipTo) throws SQLException {
        // Uses MySQL's INSERT … SET form. Both values are stored as given, with no format check in
        // this method.
        PreparedStatement st = con.prepareStatement("INSERT INTO `ips` SET `ip_from`=?, `ip_to`=?");
        st.setString(1, ipFrom);
        st.setString(2, ipTo);
        st.execute();
        st.close();
    }

    /**
     * Удалить диапазон из БД
     *
     * @param idDiap ID диапазона в БД
     * @throws SQLException
     */
    public void delNetDiap(int idDiap) throws SQLException {
        Statement st = con.createStatement();
        // An id that matches no row deletes nothing and raises no error.
        st.execute("DELETE FROM `ips` WHERE `id`=" + idDiap);
        st.close();
    }

    /**
     * Установить параметр конфигурации/настроек
     *
     * @param parameter Код параметра
     * @param value     Значение параметра
     * @throws SQLException
     */
    public void setParam(String parameter, String value) throws SQLException {
        // Only updates an existing parameter; an unknown name matches no row, so nothing is
        // written and no error is raised.
        PreparedStatement st = con.prepareStatement("UPDATE `properties` SET `prop_value`=? WHERE `parameter`=?");
        st.setString(1, value);
        st.setString(2, parameter);
        st.execute();
        st.close();
    }

    /**
     * Получить массив строчных данных результата запроса
     *
     * @param devId      ID Устройства
     * @param dateBegin Начальная дата
     * @param dateEnd    Конечная дата
     * @return JSONArray[[row1], ...] row = ['TimeInsert','id','hrDeviceIndex',...   ]
     * @throws SQLException
     */
    public JSONArray getAlert(String devId, String dateBegin, String dateEnd) throws SQLException {

        // Both bounds are exclusive. The placeholders are devId, then the upper bound, then the
        // lower bound, which is why the arguments below pass dateEnd before dateBegin.
        String query = "SELECT * FROM `alertLog` WHERE `devId`= ? AND `TimeInsert`< ?  AND `TimeInsert`> ? ";
        JSONArray arr = new JSONArray();
        // JdbcTemplate gets and releases its own connection for this call and invokes the handler
        // once per row, and the handler appends each row to arr.
        jdbcTemplate.query(query, new RowCallbackHandler() {
            // вызывается для каждой строки, курсор уже установлен на текущую строку
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // Each row holds 14 text fields in fixed positions, matching the order documented
                // in the Javadoc.
                JSONArray row = new JSONArray();
                row.add(rs.getString("TimeInsert"));
                row.add(rs.getString("id"));
                row.add(rs.getString("hrDeviceIndex"));
                row.add(rs.getString("prtAlertIndex"));
                row.add(rs.getString("prtAlertSeverityLevel"));
                row.add(rs.getString("prtAlertTrainingLevel"));
                row.add(rs.getString("prtAlertGroup"));
                row.add(rs.getString("prtAlertGroupIndex"));
                row.add(rs.getString("prtAlertLocation"));
                row.add(rs.getString("prtAlertCode"));
                row.add(rs.getString("prtAlertDescription"));
                row.add(rs.getString("prtAlertTime"));
                row.add(rs.getString("alertEnd"));
                row.add(rs.getString("life"));
                arr.add(row);
            }
        }, devId, dateEnd, dateBegin);

        return arr;
    }

    /**
     * For each supply log row of the device, finds the latest counter reading strictly before that
     * row's timeInsert and emits a table row. Supply rows with no earlier reading are left out.
     */
    String getFullReport(int idDev) throws SQLException {
        String forRet;
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery("SELECT * FROM suppliesLog WHERE Devid=" + idDev);
        forRet = "<table>";
        while (rs.next()) {
            // A second statement runs on the same connection while the outer result set is still
            // being read, one per supply row.
            Statement stGetCounter = con.createStatement();
            // timeInsert is inserted into the SQL as a quoted literal for the time comparison.
            String query = "SELECT `counterValue`, `timeSetValue`  FROM counterLog WHERE " +
                    "idDev=" + idDev + " and timeSetValue <'" + rs.getString("timeInsert") + "' ORDER BY `timeSetValue` DESC LIMIT 1";
            ResultSet rsGetCounter = stGetCounter.executeQuery(query);
            if (rsGetCounter.next()) {
                forRet += "<tr><td>" + escapeHtml(rs.getString("description")) +
                        "</td><td>" + escapeHtml(rs.getString("val")) + "</td><td>" + escapeHtml(rs.getString("timeInsert")) +
                        "</td><td>" + escapeHtml(rsGetCounter.getString("counterValue")) + "</td><td>" + escapeHtml(rsGetCounter.getString("timeSetValue")) + "</td></tr>";
            }
            stGetCounter.close();
        }
        rs.close();
        st.close();

        return forRet + "</table>";
    }

    public String getCounterReport(String dateBegin, String dateEnd) throws SQLException {
        String forRet;
        // Within an exclusive time window the subquery gives, per device, the smallest reading
        // (st), the largest (fn) and their difference (re); for example, readings from 1200 to
        // 1500 give re = 300. The INNER JOIN leaves out printers with no readings in the window,
        // and rows are ordered by re, largest first.
        PreparedStatement st = con.prepareStatement("SELECT `printers`.`id` as `devId`, `printers`.`name` as `devName`, INET_NTOA(`printers`.`ip`) as `devIp`, `zap1`.`re`, `zap1`.`st`, `zap1`.`fn`" +
                " FROM `printers`" +
                " INNER JOIN" +
                " (SELECT `idDev`, MAX(`counterValue`) as fn, MIN(`counterValue`) as st, (MAX(`counterValue`)-MIN(`counterValue`)) as `re` FROM `counterLog` WHERE `timeSetValue`>?" +
                " and `timeSetValue`<? GROUP BY `idDev`" +
                " ) `zap1`  ON `zap1`.`idDEv`=`printers`.`id` ORDER BY `re` DESC");
        st.setString(1, dateBegin);
        st.setString(2, dateEnd);
        ResultSet rs = st.executeQuery();
        // The heading shows each bound only up to its first space, so a value with a time part
        // keeps only its date part.
        forRet = "<table class='kumulative'><thead><font size='+1'><b>Сводный отчет с " + escapeHtml(dateBegin.split(" ")[0]) + " по "
                + escapeHtml(dateEnd.split(" ")[0]) + "</b></font></thead>";
        while (rs.next()) {
            forRet += "<tr><td>" + rs.getString("devId") + "</td><td align='right'>"
                    + escapeHtml(rs.getString("devIp")) + "</td><td>" + escapeHtml(rs.getString("devName")) +
                    "</td><td>" + rs.getString("st") + "</td><td>" + rs.getString("fn") +
                    "</td><td align='right'>" + rs.getString("re") + "</td></tr>";
        }
        rs.close();
        st.close();

        return forRet + "</table>";
    }

    /**
     * Получить Html строку с данными расходных едениц для устройства
     *
     * @param idDev ID устройства
     * @return tb Html таблица с данными едениц
     * @throws SQLException
     */
    public String getSupDevHtml(int idDev) throws SQLException {
        // Maps lowercase color names to display labels; a color missing from the map prints as
        // "null".
        Map colorListRus = new HashMap<>();
        colorListRus.put("magenta", "Пурпурный");
        colorListRus.put("yellow", "Желтый");
        colorListRus.put("cyan", "Голубой");
        colorListRus.put("clear", "Лак");
        colorListRus.put("black", "Черный");
        colorListRus.put("white", "Белый");

        // Maps the same color names to the CSS classes that style the progress bar.
        Map colorListClass = new HashMap<>();
        colorListClass.put("magenta", "tonerMagenta");
        colorListClass.put("yellow", "tonerYellow");
        colorListClass.put("cyan", "tonerCyan");
        colorListClass.put("clear", "tonerClear");
        colorListClass.put("black", "tonerBlack");
        colorListClass.put("white", "tonerWhite");

        String tb = "<table class='elemTable'>";

        //Получаем информацио о текущем уровне расхо. едениц на устройстве
        String query =
                "SELECT `suppliesLog`.`id`, `suppliesLog`.`type`, `suppliesLog`.`color`, `suppliesLog`.`val`  FROM `suppliesLog`\n" +
                        "RIGHT JOIN (SELECT max(`suppliesLog`.`id`) as `id` FROM `suppliesLog` WHERE `suppliesLog`.`devId`=" + idDev + " AND " +
                        "`suppliesLog`.`type` IN (3, 6, 5) GROUP BY `suppliesLog`.`type`, `suppliesLog`.`color`) as `zap1`\n" +
                        "ON `suppliesLog`.`id`=`zap1`.`id`";
        // The subquery takes the highest id per (type, color) for this device among types 3, 6 and
        // 5, so the result holds only the latest reading of each supply.
        Statement stGetSupDevHtml = con.createStatement();
        ResultSet rsGetSupDevHtml = stGetSupDevHtml.executeQuery(query);

        while (rsGetSupDevHtml.next()) {
            String val = "data-lowToner='false'";
            // Flags a supply as low when its level is below the alertSupp property, for example 10
            // against 15. getParam runs a query for every row, and returns 0 when alertSupp is
            // missing, in which case only negative levels are flagged.
            if (rsGetSupDevHtml.getInt("val") < getParam("alertSupp")) {

                val = "data-lowToner='true'";
            }
            // The color is lowercased before each map lookup, so stored case does not matter; a
            // NULL color throws a NullPointerException here.
            tb += "<tr><td>" + colorListRus.get(rsGetSupDevHtml.getString("color").toLowerCase()) +
                    "</td><td><div title='" + rsGetSupDevHtml.getInt("val") + "%' class='progress " +
                    colorListClass.get(rsGetSupDevHtml.getString("color").toLowerCase()) + "' " +
                    "data-value='" + rsGetSupDevHtml.getInt("val") + "' " + val + " data-color='" + escapeHtml(rsGetSupDevHtml.getString("color").toLowerCase()) + "'></div></td></tr> ";
        }

        rsGetSupDevHtml.close();
        stGetSupDevHtml.close();
        return tb + "</table>";
    }

    /**
     * Получение статуса устройства по ID
     *
     * @param idDev ID устройства
     * @return String картинка-статус устройства c отображением информации при наведении.
     * @throws SQLException
     */
    public String getStatusDevice(int idDev) throws SQLException {
        // Looks for open alerts (alertEnd NULL) with training level 4, 5 or 6 for the device.
        Statement getStatusDevSt = con.createStatement();
        ResultSet getStatusDevRs = getStatusDevSt.executeQuery("SELECT * FROM alertLog WHERE `devId`=" + idDev + " AND `alertEnd` is NULL " +
                "AND  `prtAlertTrainingLevel` IN (4, 5, 6);");
        String pathSrc = "'images/ok.png'";
        String altImg = "";
        // Any matching row switches the icon to the alert image. The tooltip takes the description
        // of the last row read, and with no ORDER BY the database decides which row that is.
        while (getStatusDevRs.next()) {
            pathSrc = "'images/alert.png'";
            altImg = getStatusDevRs.getString("prtAlertDescription");
        }
        getStatusDevRs.close();
        getStatusDevSt.close();
        return "<img src=" + pathSrc + "  title='" + escapeHtml(altImg) + "' class='status'>";
    }

    /**
     * Replaces &, <, >, " and ' with entities. Escaping the single quote matters because this
     * class puts values in single-quoted attributes. Example: a<b & 'c' becomes a&lt;b &amp;
     * &#39;c&#39;. Null input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public Connection getCon() {
        return con;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public boolean isIscon() {
        return iscon;
    }

    /**
     * Replaces the connection used by every con-based method; the previous connection is not
     * closed here.
     */
    public void setCon(Connection con) {
        this.con = con;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    public void setIscon(boolean iscon) {
        this.iscon = iscon;
    }

}
