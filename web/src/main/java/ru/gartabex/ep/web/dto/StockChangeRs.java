package ru.gartabex.ep.web.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StockChangeRs {
    private boolean success;
    private String message;

    public static StockChangeRs success() {
        return builder().success(true).build();
    }

    public static StockChangeRs error(String message) {
        return builder().success(false).message(message).build();
    }
}
