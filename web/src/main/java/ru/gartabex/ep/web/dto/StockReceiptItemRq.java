/*
 * Request line naming a nomenclature id and the count of it received.
 */
package ru.gartabex.ep.web.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StockReceiptItemRq {
  private Long nomenclatureId;
  private Long count;
}
