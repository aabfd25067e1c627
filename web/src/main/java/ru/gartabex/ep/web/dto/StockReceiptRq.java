/*
 * Request body for a stock receipt: a storage id, delivery date, comment and its item lines.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDate;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StockReceiptRq {
  private Integer storageId;
  /**
   * Parsed from a year-month-day string.
   */
  @JsonFormat(pattern = "yyyy-MM-dd")
  private LocalDate deliveryDate;
  private String comment;
  private List<StockReceiptItemRq> items;
}
