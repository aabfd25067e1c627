package ru.gartabex.ep.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PrintJob {
    private Long deviceId;
    private String devName;
    private String jobOwner;
    private LocalDateTime jobEndTime;
}
