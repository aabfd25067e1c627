package ru.gartabex.ep.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CounterCounterReportItem {
    private String devname;
    private int devid;
    private long fn;
    private String href;

    public static CounterCounterReportItem map(CounterReportItem item) {
        return builder()
                .devname(item.getDevName())
                .devid(item.getDevId())
                .fn(item.getRe())
                .href("/device/" + item.getDevId())
                .build();
    }
}
