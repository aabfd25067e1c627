package ru.gartabex.ep.web.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import ru.gartabex.ep.dto.CounterCounterReportItem;
import ru.gartabex.ep.dto.CounterReportItem;
import ru.gartabex.ep.dto.PrintJob;
import ru.gartabex.ep.job.collector.service.PrintJobService;
import ru.gartabex.ep.web.dao.ReportDao;
import ru.gartabex.ep.web.dto.JobReportItem;
import ru.gartabex.ep.web.dto.ReportRs;

@Service
public class ReportService {

    private final ReportDao reportDao;

    private final PrintJobService printJobService;

    public List<CounterReportItem> getFullReport(LocalDateTime dateStart, LocalDateTime dateEnd) {
        return reportDao.getCounterReport(dateStart, dateEnd);
    }

    public ReportRs getCounter() {
        return ReportRs.builder()
                .headers(List.of(
                        printerNameHeader("Принтер", "devName"),
                        ReportRs.ReportHeader.builder()
                                .columnName("Счетчик общий")
                                .fieldName("counter")
                                .columnType("integer")
                                .build()
                )).build();
    }

    public ReportRs getJob(LocalDateTime dateStart, LocalDateTime dateEnd) {
        List<PrintJob> rep = printJobService.getReportByDate(dateStart, dateEnd);
        return ReportRs.builder()
                .headers(List.of(
                        ReportRs.ReportHeader.builder()
                                .columnName("Дата")
                                .fieldName("jobEndTime")
                                .columnType("string")
                                .build(),
                        printerNameHeader("Принтер", "devName"),
                        ReportRs.ReportHeader.builder()
                                .columnName("Пользователь")
                                .fieldName("jobOwner")
                                .columnType("string")
                                .build()))
                .items(rep.stream()
                        .map(JobReportItem::from)
                        .collect(Collectors.toList()))
                .build();

    }

    public ReportRs getDeviceReport(LocalDateTime dateStart, LocalDateTime dateEnd) {
        ReportRs.ReportRsBuilder report = ReportRs.builder().headers(List.of(
                printerNameHeader("Название", "devname"),
                ReportRs.ReportHeader.builder().columnName("ИД").columnType("integer").fieldName("devid").build(),
                ReportRs.ReportHeader.builder().columnName("Отпечатков").columnType("integer").fieldName("fn").build()));

        List<CounterCounterReportItem> items = reportDao.getCounterReport(dateStart, dateEnd).stream()
                .map(CounterCounterReportItem::map).collect(Collectors.toList());

        report.items(items);
        return report.build();
    }

    private static ReportRs.ReportHeader printerNameHeader(String columnName, String fieldName) {
        return ReportRs.ReportHeader.builder()
                .columnName(columnName)
                .columnType("link")
                .fieldName(fieldName)
                .hrefField("href")
                .build();
    }

    public ReportService(ReportDao reportDao, PrintJobService printJobService) {
        this.reportDao = reportDao;
        this.printJobService = printJobService;
    }
}
