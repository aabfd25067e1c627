package ru.gartabex.ep.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CounterReportItem {
    private int devId;
    private String devName;
    private String devIp;
    private long st;
    private long fn;
    private long re;
}
