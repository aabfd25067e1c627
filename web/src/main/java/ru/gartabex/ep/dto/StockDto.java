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
public class StockDto {
    private long id;
    private long itemId;
    private long itemCount;
    private Integer storageId;
    private LocalDateTime modifyDate;
    private String storageName;
    private String vendorName;
    private String article;
    private String requestDescription;
    private Long writeOffDevice;
}
