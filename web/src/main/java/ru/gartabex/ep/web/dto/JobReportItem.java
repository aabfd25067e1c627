/*
 * Carries one finished print job as a report row. The from method copies the end time, device name
 * and owner from a PrintJob and derives a link to the device. Jackson reads the row back through
 * the Lombok builder.
 */
package ru.gartabex.ep.web.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.LocalDateTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import ru.gartabex.ep.dto.PrintJob;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@Setter
@JsonDeserialize(builder= JobReportItem.JobReportItemBuilder.class)
@EqualsAndHashCode
@ToString
public class JobReportItem {

  /**
   * Serialized as a string in year-month-day hour:minute:second form.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
  private LocalDateTime jobEndTime;
  private String devName;
  private String jobOwner;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String href;

  public static JobReportItem from(PrintJob job) {
    Long deviceId = job.getDeviceId();
    return builder()
        .jobEndTime(job.getJobEndTime())
        .devName(job.getDevName())
        .jobOwner(job.getJobOwner())
        .href((deviceId == null) ? null : "/device/" + deviceId)
        .build();
  }

  // Lombok fills in the builder; Jackson calls its methods without a prefix
  @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
  public static class JobReportItemBuilder {
  }
}
