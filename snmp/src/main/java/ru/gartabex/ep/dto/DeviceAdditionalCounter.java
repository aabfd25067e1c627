package ru.gartabex.ep.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceAdditionalCounter {

    private String oid;
    private BigDecimal lastCounterValue;
    private String counterComment;
}
