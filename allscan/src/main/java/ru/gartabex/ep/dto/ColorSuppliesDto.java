package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ColorSuppliesDto {

    private int id;
    private int devId;
    private SuppliesColor color;
    private int level;

    /**
     * Цвет расходного материала: английское имя, как его хранит suppliesLog
     */
    public enum SuppliesColor {
        BLACK("black"), CYAN("cyan"), MAGENTA("magenta"), YELLOW("yellow"), CLEAR("clear"), WHITE("white"), OTHER("other");

        private final String enColor;

        SuppliesColor(String enColor) {
            this.enColor = enColor;
        }

        public String getEnColor() {
            return enColor;
        }

        public static SuppliesColor fromEnColor(String enColor) {
            for (SuppliesColor color : values()) {
                if (color.enColor.equalsIgnoreCase(enColor)) {
                    return color;
                }
            }
            return OTHER;
        }
    }
}
