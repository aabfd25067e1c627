package ru.gartabex.ep.web.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StockChangeRq {
    private long itemId;
    private int storageId;
    private long count;
    private Long deviceId;
}
