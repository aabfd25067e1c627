/*
 * Report response pairing a list of column headers with the report rows. Jackson builds both the
 * response and each header through their Lombok builders, whose methods carry no prefix.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@ToString
@Getter
@Setter
@JsonDeserialize (builder = ReportRs.ReportRsBuilder.class)
public class ReportRs {


  private List<ReportHeader> headers;
  // Raw list with no element type, so rows of any class are accepted and nothing checks them
  // against the headers.
  private List items;

  // Lombok fills in the builder; Jackson calls its methods without a prefix
  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class ReportRsBuilder {
  }

  @AllArgsConstructor(access = AccessLevel.PACKAGE)
  @Builder
  @EqualsAndHashCode
  @ToString
  @Getter
  @Setter
  @JsonDeserialize (builder = ReportHeader.ReportHeaderBuilder.class)
  public static class ReportHeader{
    private String columnName;
    private String columnType;
    private String fieldName;
    // Left out of the JSON output when null.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String hrefField;

    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ReportHeaderBuilder {
    }
  }
}
