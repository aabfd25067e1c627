package ru.gartabex.ep.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EpNetwork {
    private Long netId;
    private String name;
    private String netStartString;
    private String netEndString;
    private long netStart;
    private long netEnd;
    private Boolean isActive;
    private DeviceGroup defaultGroup;
}
