/*
 * Reads and updates device, supply, counter, alert, address-range and property tables through one
 * injected JdbcTemplate, and turns the rows into HTML fragments or json-simple arrays and objects.
 * Each query method collects its rows in a ResultSetExtractor lambda, writing into a local holder
 * such as an AtomicReference, because a lambda may only capture effectively final locals. Several
 * builders call one another while their outer result set is still open: getDevListHtml calls
 * getStatusDevice and getSupDevHtml for each device, and getSupReportsAllDev calls
 * getSupReportsInDev, which calls getSupInDev and getRepForSuppUnit. Most database text goes
 * through escapeHtml before it is placed in markup.
 */
package ru.gartabex.ep.web.srv;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Spring builds this once with the template injected. Apart from the con, config and iscon fields,
 * the methods keep no state between calls.
 */
@Component
public class JdbcSqlInit {
	
	private static final Logger log = LoggerFactory.getLogger(JdbcSqlInit.class);

	private final JdbcTemplate jdbcTemplate;
	
	/**
	 * Opened by conInit and replaced through setCon. It is held outside JdbcTemplate, so the
	 * template neither releases nor reuses it.
	 */
	Connection con;
	Map<String, String> config;
	boolean iscon;

	public JdbcSqlInit(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}


	/**
	 * Spring calls this after constructor injection, so jdbcTemplate is already set. A
	 * SQLException is rethrown unchecked, which makes creation of the bean fail.
	 */
	@PostConstruct
	public void conInit(){
		try {
			this.con = jdbcTemplate.getDataSource().getConnection();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
	
	
  /**
   * Returns one div per device whose deleted flag is not 1. Each row triggers getStatusDevice
   * (online devices only) and getSupDevHtml, so a page costs one query plus up to two more per
   * device, and more still for each supply row.
   */
  public String getDevListHtml() {
		AtomicReference<String> jwr = new AtomicReference<>("");
		// timeST and timeBr add to the stored time a value built from the timeZone property: a
		// value of 3 gives the string '0000-00-00 03:00:00'. The "is null" branch is needed
		// because deleted != 1 is not true for NULL, so such rows would otherwise be dropped.
		jdbcTemplate.query("SELECT printers.*, INET_NTOA(printers.ip) as ipS, iana.vendor as vn, timestamp(timestamp(printers.date_last)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, timestamp(timestamp(printers.date_born)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeBr FROM printers INNER JOIN iana ON iana.id=printers.vendor WHERE printers.deleted!=1 or printers.deleted is null  ORDER BY printers.state DESC", rs -> {
			while (rs.next()) {
				int idDev = rs.getInt("id");
        // The class attribute is left open here, and " on" or " off" is appended before the
        // closing quote is written below.
        jwr.set(jwr.get() +"<div id='dev_" + idDev + "' class='elem");
        String stateDev = "";
				// getInt returns 0 for NULL, so any state other than 1, NULL included, gets the
				// offline image and skips the alert lookup.
				if (rs.getInt("state") == 1) {
          jwr.set(jwr.get() +" on");
					stateDev = getStatusDevice(idDev);
				} else {
          jwr.set(jwr.get() +" off");
					stateDev = "<img src='images/down.png' title='Offline' class='status'>";
				}
        jwr.set(jwr.get()
				+ "'><table class='elemTable'><tr><td valign=top><img src='images/device.jpg' class='device on'>"+ stateDev
          + "</td><td><table class='elemTableData'>"+
        "<tr><td class='name'><div class='nameCut' title='" + escapeHtml(rs.getString("name")) + "'>" + escapeHtml(rs.getString("name"))
        + "</div></td></tr>"
				+ "<tr><td>" + escapeHtml(rs.getString("sn")) + "</td></tr><tr><td>" + escapeHtml(rs.getString("counter")) + "</td></tr>"
				+ "<tr><td>" + escapeHtml(rs.getString("ipS")) + "</td></tr>"
        + "<tr><td style='text-transform:uppercase; font-family: Courier;' >" + escapeHtml(rs.getString("macAddress"))
        + "</td></tr></table></td><tr></table>");
        // The supply bars go inside the device div, so the div is closed only after them.
        jwr.set(jwr.get() +  getSupDevHtml(idDev) + "</div>");
			}
			return null;
		});
		return jwr.get();
	}

	/**
	 * Uses the same filter without ordering. Rows are keyed by id, so a repeated id keeps the last
	 * row. The numbered comments give the array positions that readers index by.
	 */
	public JSONObject getDevListArr() {
		JSONObject jwr = new JSONObject();
		jdbcTemplate.query("SELECT printers.*, INET_NTOA(printers.ip) as ipS, iana.vendor as vn, "
						+ "timestamp(timestamp(printers.date_last)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))"
						+ ") as timeST, "
						+ "timestamp(timestamp(printers.date_born)+timestamp("
						+ "CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00')"
						+ ")) as timeBr "
						+ "FROM printers INNER JOIN iana ON iana.id=printers.vendor "
						+ "WHERE printers.deleted !=1 or printers.deleted is null",
				rs -> {
					while (rs.next()) {
						JSONArray line = new JSONArray();
						line.add(rs.getString("id")); // 0
						line.add(rs.getString("macAddress")); // 1
						line.add(rs.getString("vendor")); // 2
						line.add(rs.getString("name")); // 3
						// StringUtils.trim returns null for a null serial instead of throwing.
						line.add(StringUtils.trim(rs.getString("sn"))); // 4
						line.add(rs.getString("ipS")); // 5
						// These three columns are read by their numeric names as stored.
						line.add(rs.getString("9100")); // 6
						line.add(rs.getString("515")); // 7
						line.add(rs.getString("631")); // 8
						line.add(rs.getString("snmp")); // 9
						line.add(rs.getString("CommunityName")); // 10
						line.add(rs.getString("timeBr")); // 11
						line.add(rs.getString("timeST")); // 12
						line.add(rs.getString("state")); // 13
						line.add(rs.getString("deleted")); // 14
						line.add(rs.getString("printTech")); // 15
						line.add(rs.getString("format")); // 16
						line.add(rs.getString("color")); // 17
						line.add(rs.getString("counter")); // 18
						line.add(rs.getString("vn")); // 19
						jwr.put(rs.getString("id"), line);
					}
					return null;
				}
		);
		return jwr;
	}

	/**
	 * Lists the properties that have a description. Each input's id is the parameter name, the
	 * same key that setParam and getParam look up.
	 */
	public String getPropHtml() {
		AtomicReference<String> jwl  = new AtomicReference<>( "<div id='out'><table border=0 cellspacing=0 cellpadding=0>"
						+ "\t\t\t<tr><td></td><td></td></tr>");

		// The != '' comparison also leaves out rows whose description is NULL.
		jdbcTemplate.query("SELECT properties.* FROM properties where description!=''",
				rs -> {
					while (rs.next()) {
            // Concatenating jwl uses AtomicReference.toString, which yields the current string.
            jwl.set(jwl + "<tr><td style='border-bottom:1px #aaa dotted;'>"
							+ escapeHtml(rs.getString("description"))
							+ "</td><td style='border-bottom:1px #aaa dotted;'><input class='ips1' type='text' id='"
							+ escapeHtml(rs.getString("parameter")) + "'" + " value='"
							+ escapeHtml(rs.getString("prop_value")) + "' class='im' ></td></tr>");

					}
					return null;
				}
		);
    jwl.set(jwl + "</table></div>");
		return jwl.get();
	}

	/**
	 * Returns 0 when no row matches, since the counter starts at 0, and also when prop_value is
	 * NULL. Only the first matching row is read.
	 */
	public int getParam(String paramName) {
		AtomicInteger statParam  = new AtomicInteger();
		jdbcTemplate.query("SELECT prop_value FROM properties WHERE parameter = ? ",
				rs -> {
					if (rs.next()) statParam.set(rs.getInt("prop_value"));
					return  null;
				},
				new Object[]{paramName});
		return statParam.get();
	}
	
	/**
	 * Returns an empty map for an unknown id; otherwise it returns the keys ip, name, sn and mac.
	 */
	public Map getParamForDevInfo(int idDev) {
		Map<String,String> listDevInfo = new HashMap<>();
		jdbcTemplate.query("SELECT macAddress, sn, name, inet_ntoa(ip) as ips FROM printers WHERE id= ?",
				rs -> {
					if (rs.next()) {
						listDevInfo.put("ip", rs.getString("ips"));
						listDevInfo.put("name", rs.getString("name"));
						listDevInfo.put("sn", rs.getString("sn"));
						listDevInfo.put("mac", rs.getString("macAddress"));
					}
					return null;
				},
				new Object[]{idDev});
		return listDevInfo;
	}
	
	public Map getCodeDescr(String nameGroup) {
		Map<String,String> listDescr = new HashMap<>();
		// group is quoted because it is an SQL keyword. A repeated idInGroup keeps the description
		// of the last row read.
		jdbcTemplate.query("SELECT * FROM codDesc WHERE \"group\" = ?",
				rs -> {
					while (rs.next()) {
						listDescr.put(rs.getString("idInGroup"), rs.getString("description"));
					}
					return null;
				},
				new Object[]{nameGroup});
				return listDescr;
	}

	/**
	 * Concatenates one report section per distinct (type, color) pair logged for the device. Pairs
	 * with no consumption contribute an empty string.
	 */
	public String getSupReportsInDev(int idDev) {
		List<String[]> listSupInDev = getSupInDev(idDev);
		String forRet = "";
		for (int i = 0; i < listSupInDev.size(); i++) {
			forRet = forRet + getRepForSuppUnit(idDev, listSupInDev.get(i));
		}
		return forRet;
	}

	private List getSupInDev(int idDev) {
		List listSupInDev = new ArrayList<String[]>();
		// GROUP BY turns the log into one String[]{type, color} per distinct pair.
		jdbcTemplate.query("SELECT type, color FROM suppliesLog WHERE devID= ? GROUP BY suppliesLog.type, suppliesLog.color",
				rs -> {
					while (rs.next()) {
						String[] typCol = {rs.getString("type"),rs.getString("color")};
						listSupInDev.add(typCol);
					}
					return null;
				},
				new Object[]{idDev});
		return listSupInDev;
	}

	// Sums the consumed amount of one supply unit; a rise of the level is listed as a replacement
	private String getRepForSuppUnit(int idDev, String[] typCol) {
		// This lookup query runs again for every supply pair of every device.
		Map supTypeRef = getCodeDescr("PrtMarkerSuppliesType");
		AtomicReference<Double> prev = new AtomicReference<>(0.0);
		AtomicReference<Double> all = new AtomicReference<>(0.0);
		AtomicReference<String> forRet = new AtomicReference<>("");
		AtomicReference<String> lineChanget = new AtomicReference<>("");
		AtomicReference<String> oldSn = new AtomicReference<>("");
		jdbcTemplate.query("SELECT  val, timeInsert, COALESCE(snSupp, '') as snSupp FROM suppliesLog where timeInsert>'2016-04-24'"
				+ " AND devID= ? and type= ? and color= ? order by id  ",
				rs -> {
					String dateFirstData = "";
					// The first row seeds the previous level, the previous serial and the start
					// date. With no rows the total stays 0 and the method returns an empty string.
					if (rs.next()){
						// Values may use a decimal comma, so "45,5" becomes 45.5 before parsing.
						prev.set(Double.parseDouble(rs.getString("val").replace(",", ".")));
						oldSn.set(rs.getString("snSupp"));
						dateFirstData = rs.getString("timeInsert");
					}
					// Makes sure the replacement header row is written only once, before the first
					// rise.
					boolean first = true;
					while (rs.next()) {
						double raz = 0;
						double val = 0;
						String valString =  rs.getString("val"); 
						if (valString.contains(",")) valString = valString.replace(",",".");
						val =  Double.parseDouble(valString);
						// For levels 80, 70, 100, 90: 80→70 adds 10; 70→100 is a rise and is
						// listed as "70.0% -> 100.0%", adding 0; 100→90 adds 10. The total is 20.
						if (prev.get() >= val) {
							raz = prev.get() - val;
						} else {
							if (first) {
								lineChanget.set("<tr class='changeS'><td colspan='3'>Замены</td></tr>");
								first = false;
							}
							lineChanget.set(lineChanget  + "<tr class='changeRow'><td></td><td>"
									+ escapeHtml(rs.getString("timeInsert")) + "</td><td>"
									+ prev + "% -> " + val + "% ");
							// COALESCE in the query makes snSupp non-null, so equals cannot throw.
							// The serial pair is shown only when either side is non-empty.
							if (!oldSn.get().isEmpty() || !rs.getString("snSupp").equals("")) {
								lineChanget.set(lineChanget + " (" + escapeHtml(oldSn.get()) + "-->>" + escapeHtml(rs.getString("snSupp")) + ")");
							}
							lineChanget.set(lineChanget + "</td></tr>");
							raz = 0;
						}
						all.set(all.get() + raz);
						prev.set(val);
						oldSn.set(rs.getString("snSupp")); 
					}
					// A unit with zero total consumption is omitted, together with its replacement
					// rows. Dividing by 100 turns percentage points into units: a total of 20
					// prints as 0.2.
					if (all.get() != 0 ) {
						// A type code missing from the lookup gives null, which escapeHtml prints
						// as "null".
						forRet.set(forRet + "<tr class='supUnit'><td><b>" + escapeHtml(supTypeRef.get(typCol[0])) + "</b></td><td>" + escapeHtml(typCol[1]) + "</td><td>"
								+  " Использовано  " + (all.get()/100) + " ед. (За переиод с " + escapeHtml(dateFirstData) + ")</td></tr>"
								+ lineChanget);
					}
					return null;
				},
				new Object[]{idDev, typCol[0], typCol[1]});
				return forRet.get();
	}

	/**
	 * Covers every printers row with no deleted filter, writing the name and then that device's
	 * supply report. Each device adds nested queries.
	 */
	public String getSupReportsAllDev() {
		AtomicReference<String> forRet = new AtomicReference<>("");
		jdbcTemplate.query("SELECT id, name FROM printers",rs -> {
					while (rs.next()) {
						forRet.set(forRet + escapeHtml(rs.getString("name")) + "<br>");
						forRet.set(forRet + getSupReportsInDev(rs.getInt("id")));
					}
					return null;
				}
		);
		return forRet.get();
	}
	
	/**
	 * Keys are Integer positions 0, 1, 2…, in timeInsert order. The CAST of the comma-replaced
	 * value keeps "12,5" comparable while excluding negative readings. type is bound as a string.
	 */
	public JSONObject getSup(int idDev, int type, String color) {
		JSONObject container = new JSONObject();
		AtomicInteger ind= new AtomicInteger();
		jdbcTemplate.query(
				"SELECT timeInsert, val FROM suppliesLog WHERE devId= ? and color= ? and type= ? and " +
						"CAST(REPLACE(val, ',', '.') AS DOUBLE) >=0  ORDER BY timeInsert",
				rs -> {
					while (rs.next()) {
						JSONArray item = new JSONArray();
						item.add(rs.getTimestamp("timeInsert").toString());
						item.add(rs.getString("val"));
						container.put(ind.get(), item);
						ind.getAndIncrement();
					}
					return null;
				},
				new Object[]{idDev,color,String.valueOf(type)}
		);
		return container;
	}

	/**
	 * Both bounds are exclusive. Each item is [timezone-shifted time, value as float].
	 */
	public JSONArray getSup(int idDev, int type, String color, String dateBegin, String dateEnd) {
		JSONArray container = new JSONArray();
		jdbcTemplate.query(
				"SELECT timeInsert, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM suppliesLog WHERE devId= ? and color= ? and type= ? and val>=0 and timeInsert > ? and timeInsert < ? ORDER BY timeInsert",
				rs -> {
					while (rs.next()) {
						JSONArray item = new JSONArray();
						item.add(rs.getString("timeST"));
						item.add(rs.getFloat("val"));
						container.add(item);
					}
					return null;
				},
				new Object[]{idDev,color,type,dateBegin, dateEnd}
		);
		return container;
	}

	
	// datetype 1 selects records after the date, 2 records before it
	public JSONArray getSup(int idDev, int type, String color, String date, int datetype) {
		// Any other datetype inserts no comparison, which leaves the bare parameter as the last
		// condition.
		String query = "";
		if (datetype == 1) query = "`timeInsert`>";
		if (datetype == 2) query = "`timeInsert`<";
		JSONArray container = new JSONArray();
		jdbcTemplate.query("SELECT timeInsert, timestamp(timestamp(timeInsert)+timestamp(CONCAT('0000-00-00 0', (select prop_value from properties where parameter='timeZone' ), ':00:00'))) as timeST, val FROM `suppliesLog` WHERE devId= ?"
						+ " and color= ? and type= ? and val>=0 and " + query + " ?  ORDER BY timeInsert",
				rs -> {
					while (rs.next()) {
						JSONArray item = new JSONArray();
						item.add(rs.getString("timeST"));
						item.add(rs.getFloat("val"));
						container.add(item);
					}
					return null;
				},
				new Object[]{idDev,color,type,date}
		);
		return container;
	}
	

	/**
	 * Groups the device's log into distinct type/color/name triples, excluding types 4, 10 and 1.
	 * Because of the LEFT JOIN, nameRus is null when supplies_type has no matching id. The result
	 * is keyed 0, 1, 2… like the first getSup.
	 */
	public JSONObject getSupUnit(int idDev) {
		JSONArray container = new JSONArray();
		JSONObject jo = new JSONObject();
		AtomicInteger ind = new AtomicInteger(0);
		jdbcTemplate.query(
				"SELECT supplieslog.type as type, supplieslog.color as color , supplies_type.nameRus as nameRus "
						+ "FROM supplieslog "
						+ "LEFT JOIN  supplies_type ON CAST(supplieslog.type AS INTEGER) = supplies_type.id "
						+ "WHERE devId = ? AND CAST(suppliesLog.type AS INTEGER) not in (4, 10, 1) GROUP BY \"type\", color, supplies_type.namerus",
				rs -> {
					while (rs.next()) {
						JSONArray item = new JSONArray();
						item.add(rs.getString("type"));
						item.add(rs.getString("color"));
						item.add(rs.getString("nameRus"));
						container.add(item);
						jo.put(ind.get(), item);
						ind.getAndIncrement();
					}
					return null;
				},
				new Object[]{idDev}
		);
		return jo;
	}


	/**
	 * Returns [timeSetValue, counterValue] pairs in time order. A NULL counter reads as 0 through
	 * getInt.
	 */
	public JSONArray getCounterLog(int idDev) {
		JSONArray container = new JSONArray();
		jdbcTemplate.query("SELECT counterLog.*, timeSetValue FROM counterLog WHERE idDev = ? ORDER BY timeSetValue", 
			rs -> {
				while (rs.next()) {
					JSONArray item = new JSONArray();
					item.add(rs.getString("timeSetValue"));
					item.add(rs.getInt("counterValue"));
					container.add(item);
				}
				return null;
			}, 
			new Object[]{idDev}
		);
		return container;
	}

	/**
	 * The same pairs as above, limited to readings strictly between the two bounds.
	 */
	public JSONArray getCounterLog(int idDev, String dateBegin, String dateEnd) {
		JSONArray container = new JSONArray();
		jdbcTemplate.query("SELECT * FROM counterLog WHERE idDev = ? and timeSetValue> ? and timeSetValue< ? ORDER BY timeSetValue",
			rs -> {
				while (rs.next()) {
					JSONArray item = new JSONArray();
					item.add(rs.getString("timeSetValue"));
					item.add(rs.getInt("counterValue"));
					container.add(item);
				}
				return null;
			}, 
			new Object[]{idDev, dateBegin, dateEnd});
		return container;
	}

	// dateType 1 selects records after the date, 2 records before it
	public JSONArray getCounterLog(int idDev, String date, int dateType) {
		String partOfQuery = "";
		if (dateType == 1) partOfQuery = "and timeSetValue>";
		if (dateType == 2) partOfQuery = "and timeSetValue<";
		JSONArray container = new JSONArray();
		jdbcTemplate.query("SELECT counterLog.*, timeSetValue FROM counterLog WHERE idDev = ? " + partOfQuery + "?ORDER BY timeSetValue ",
				rs -> {
					while (rs.next()) {
						JSONArray item = new JSONArray();
						item.add(rs.getString("timeSetValue"));
						item.add(rs.getInt("counterValue"));
						container.add(item);
					}
					return null;
				}, new Object[]{idDev, date});
		return container;
	}

	/**
	 * Each range row gets span ids del_<id> and range_<id>, so a client can tell which row to
	 * remove by id through delNetDiap.
	 */
	public String getListNetDiap() {
		StringBuilder forRet = new StringBuilder();
		jdbcTemplate.query("SELECT * FROM ips", rs -> {
			while (rs.next()) {
				forRet.append("<div class='line'><span id='del_" + escapeHtml(rs.getString("id")) + "' class='del'>x</span>" +
						"&nbsp;&nbsp;<span id='range_" + escapeHtml(rs.getString("id")) + "' class='range'>" +
						escapeHtml(rs.getString("ip_from")) + "-" + escapeHtml(rs.getString("ip_to")) +
						"</span></div>");
			}
			return null;
		});
		return forRet.toString();
	}

	public void addNetDiap(String ipFrom, String ipTo) {
		// INSERT … SET is MySQL syntax for naming each column with its value.
		jdbcTemplate.update("INSERT INTO ips SET ip_from = ?, ip_to = ?",new Object[]{ipFrom, ipTo});
	}

	public void delNetDiap(int idDiap) {
		jdbcTemplate.update("DELETE FROM ips WHERE id = ?",new Object[]{idDiap});
	}

	/**
	 * Only updates an existing row. An unknown parameter changes nothing, and no row is inserted.
	 */
	public void setParam(String parameter, String value) {
		jdbcTemplate.update("UPDATE properties SET prop_value = ? WHERE parameter = ?",
				new Object[]{value, parameter});
	}
	
		
	/**
	 * The day strings must be in yyyy-MM-dd form. The start becomes that day at 00:00:01 and the
	 * end that day at 23:59:59, and both comparisons are strict. A bad format throws
	 * DateTimeParseException, and a non-numeric devId throws NumberFormatException.
	 */
	public JSONArray getAlert(String devId,  String dateBegin, String dateEnd) {
		String query = "SELECT * FROM alertLog WHERE devId = ? AND TimeInsert < ?  AND TimeInsert > ? ";
		 JSONArray arr = new JSONArray();
		jdbcTemplate.query(query,
			rs -> {
				while (rs.next()) {
					JSONArray row = new JSONArray();
					row.add(rs.getTimestamp("TimeInsert")); // 0
					row.add(rs.getInt("id")); // 1
					row.add(rs.getInt("hrDeviceIndex")); // 2
					row.add(rs.getString("prtAlertIndex")); // 3
					row.add(rs.getString("prtAlertSeverityLevel")); // 4
					row.add(rs.getString("prtAlertTrainingLevel")); // 5
					row.add(rs.getString("prtAlertGroup")); // 6
					row.add(rs.getString("prtAlertGroupIndex")); // 7
					row.add(rs.getString("prtAlertLocation")); // 8
					row.add(rs.getString("prtAlertCode")); // 9
					row.add(rs.getString("prtAlertDescription")); // 10
					row.add(rs.getString("prtAlertTime")); // 11
					row.add(rs.getTimestamp("alertEnd")); // 12
					row.add(rs.getInt("life")); // 13
					arr.add(row);
				}
				return null;
			}, 
			new Object[]{Integer.parseInt(devId), 
			Timestamp.valueOf(LocalDateTime.parse( dateEnd+ " 23:59:59",  DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))),
			Timestamp.valueOf(LocalDateTime.parse( dateBegin+ " 00:00:01",  DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
		}
		);
		return arr;
	}
	
	/**
	 * For each supply log row, runs a second query for the latest counter reading earlier than
	 * that row's time. Supply rows with no earlier reading add no table row.
	 */
	String getFullReport(int idDev) {
		AtomicReference<String> forRet = new AtomicReference<>("<table>");
		jdbcTemplate.query("SELECT * FROM suppliesLog WHERE Devid= ?",
				rs1 -> {
					while (rs1.next()) {
						jdbcTemplate.query("SELECT counterValue, timeSetValue FROM counterLog WHERE idDev= ?"
										+ " and timeSetValue <'" + rs1.getString("timeInsert") + "' ORDER BY timeSetValue DESC LIMIT 1",
								rs2 -> {
									if (rs2.next()) {
										forRet.set(forRet + "<tr>"
												+ "<td>" + escapeHtml(rs1.getString("description")) + "</td>"
												+ "<td>" + escapeHtml(rs1.getString("val")) + "</td>"
												+ "<td>" + escapeHtml(rs1.getString("timeInsert")) + "</td>"
												+ "<td>" + escapeHtml(rs2.getString("counterValue")) + "</td>"
												+ "<td>" + escapeHtml(rs2.getString("timeSetValue")) + "</td>"
												+ "</tr>");
									}
									return null;
								}, new Object[]{idDev});
					}
					return null;
				},
				new Object[]{idDev});

		return forRet + "</table>";
	}

	/**
	 * For each device, takes the minimum (st), maximum (fn) and difference (re) of its counter
	 * within the range: readings 1000, 1200 and 1500 give 1000, 1500 and 500. The inner join drops
	 * devices with no readings in the range.
	 */
	public String getCounterReport(String dateBegin, String dateEnd) {

		// The header shows only the part of each bound before the first space.
		AtomicReference<String> forRet = new AtomicReference<>( "<table class='kumulative'><thead>"
				+ "<font size='+1'><b>Сводный отчет с " + escapeHtml(dateBegin.split(" ")[0]) + " по " + escapeHtml(dateEnd.split(" ")[0])
				+ "</b></font></thead>" );

			jdbcTemplate.query("SELECT printers.id as devId, printers.name as devName, "
							+ "INET_NTOA(printers.ip) as devIp, zap1.re, zap1.st, zap1.fn "
							+ "FROM printers INNER JOIN (SELECT idDev, MAX(counterValue) as fn, "
							+ "MIN(counterValue) as st, (MAX(counterValue)-MIN(counterValue)) as re "
							+ "FROM counterLog WHERE timeSetValue > ? and timeSetValue < ? "
							+ "GROUP BY idDev ) zap1 ON zap1.idDEv = printers.id ORDER BY re DESC",
					rs1 -> {
						while (rs1.next()) {
							forRet.set(forRet + "<tr>"
									+ "<td>" + escapeHtml(rs1.getString("devId")) + "</td>"
									+ "<td align='right'>" + escapeHtml(rs1.getString("devIp")) + "</td>"
									+ "<td>" + escapeHtml(rs1.getString("devName")) + "</td>"
									+ "<td>" + rs1.getString("st") + "</td>"
									+ "<td>" + rs1.getString("fn") + "</td>"
									+ "<td align='right'>" + rs1.getString("re") + "</td>"
									+ "</tr>");
						}
						return null;
					},
					new Object[]{dateBegin, dateEnd}
			);
		return forRet + "</table>";
	}

	/**
	 * Picks the latest log row, by highest id, for each type/color among types 3, 6 and 5. It then
	 * draws one bar per row, with a display label and CSS class chosen by lowercase color.
	 */
	private String getSupDevHtml(int idDev) {
		Map colorListRus = new HashMap<String,String>();
		colorListRus.put("magenta", "Пурпурный");
		colorListRus.put("yellow", "Желтый");
		colorListRus.put("cyan", "Голубой");
		colorListRus.put("clear", "Лак");
		colorListRus.put("black", "Черный");
		colorListRus.put("white", "Белый");
		
		Map colorListClass = new HashMap<String,String>();
		colorListClass.put("magenta", "tonerMagenta");
		colorListClass.put("yellow", "tonerYellow");
		colorListClass.put("cyan", "tonerCyan");
		colorListClass.put("clear", "tonerClear");
		colorListClass.put("black", "tonerBlack");
		colorListClass.put("white", "tonerWhite");

		AtomicReference<String> tb  = new AtomicReference<>("<table class='elemTable'>");

		jdbcTemplate.query("SELECT suppliesLog.id, suppliesLog.type, suppliesLog.color, suppliesLog.val"
						+ " FROM suppliesLog RIGHT JOIN (SELECT max(suppliesLog.id) as id FROM suppliesLog"
						+ " WHERE suppliesLog.devId = ? AND suppliesLog.type IN (3, 6, 5) GROUP BY suppliesLog.type"
						+ ", suppliesLog.color) as zap1 ON suppliesLog.id=zap1.id", 
			rs -> {
                    while (rs.next()) {
											String val =  "data-lowToner='false'";
											// getParam runs once per supply row. With alertSupp at
											// 15, a value of 10 is flagged low, while 15 is not,
											// because the comparison is strict.
											if (rs.getInt("val") < getParam("alertSupp")) val =  "data-lowToner='true'";
											// A color missing from both maps gives null, which
											// concatenation prints as "null".
											tb.set(tb + "<tr><td>" + colorListRus.get(( rs.getString("color").toLowerCase())) + "</td><td>"
													+ "<div title='" + rs.getInt("val") + "%' class='progress " + colorListClass.get(( rs.getString("color").toLowerCase())) + "'"
													+ " data-value='" + rs.getInt("val") + "'"
													+ " " + val + " data-color='"  +escapeHtml(rs.getString("color").toLowerCase())+"'"
													+"></div></td></tr> ");
										}
										return null;
									}, new Object[]{idDev}
		);
		return  tb + "</table>";
	}

	/**
	 * Shows the ok image unless the device has an alert with no end time and a training level of
	 * 4, 5 or 6. With several such alerts, the title is the description of the last row read.
	 */
	private String getStatusDevice(int idDev) {
		AtomicReference<String> pathSrc  = new AtomicReference<>("'images/ok.png'");
		AtomicReference<String> altImg  = new AtomicReference<>("");
		jdbcTemplate.query("SELECT * FROM alertLog WHERE devId = ? AND alertEnd is NULL AND prtAlertTrainingLevel IN (4, 5, 6);",
				rs -> {
					while (rs.next()) {
						pathSrc.set("'images/alert.png'");
						altImg.set(rs.getString("prtAlertDescription"));}
					return null;
				},
				new Object[]{idDev});
				return "<img src=" + pathSrc + "  title='" + escapeHtml(altImg.get()) + "' class='status'>";
	}

	/**
	 * String.valueOf turns null into "null". The five replacements cover both element text and the
	 * single-quoted attributes used throughout, so "a<b's" becomes "a&lt;b&#39;s".
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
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

	/**
	 * Plain accessors. The setters only replace the fields and run no query.
	 */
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
