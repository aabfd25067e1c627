package ru.gartabex.ep.dto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Device {

    private int id;
    private String ip;
    private String mac;
    private String sn;
    private String name;
    private String alias;
    private Integer vendor;
    private String modelName;
    private Integer modelId;
    private String printTech;
    private String colorPrint;
    private String counter;
    private String printFormat;
    private int state;
    private boolean p9100;
    private boolean p515;
    private boolean p631;
    private List<Integer> groupIds;
    private Severity severity;
    private Map<String, ColorSuppliesDto> colorsSupLevel = new HashMap<>();

    /**
     * Уровень важности по prtAlertSeverityLevel (Printer-MIB)
     */
    public enum Severity {
        OTHER("1"), CRITICAL("3"), WARNING("4"), WARNING_BINARY_CHANGE_EVENT("5"), NORMAL(null);

        private final String code;

        Severity(String code) {
            this.code = code;
        }

        public static Severity fromSeverity(String code) {
            for (Severity severity : values()) {
                if (severity.code != null && severity.code.equals(code)) {
                    return severity;
                }
            }
            return NORMAL;
        }
    }
}
