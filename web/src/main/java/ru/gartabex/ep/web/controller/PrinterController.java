/*
 * REST endpoints under /api/v2/printers pass straight through to the printer service: two list
 * reads, an alias update and an audited delete. The controller adds no logic of its own beyond
 * turning alias failures into a flag.
 */
package ru.gartabex.ep.web.controller;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.Device;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.dto.SetAliasesRq;
import ru.gartabex.ep.web.dto.SetAliasesRs;
import ru.gartabex.ep.web.service.PrinterService;

@RestController
@RequestMapping("/api/v2/printers")
public class PrinterController {

    private final PrinterService printerService;

    @Autowired
    public PrinterController(PrinterService printerService) {
        this.printerService = printerService;
    }

    @GetMapping("/get")
    public List<Device> getAllPrinters() {
        return printerService.getAllPrinters();
    }

    /**
     * Returns the same kind of device list, but from a separate service method that includes
     * supplies levels.
     */
    @GetMapping("/get-with-sup")
    public List<Device> getAllPrintersWithSuppliesLevel() {
        return printerService.getPrintersWithSuppliesLevel();
    }

    /**
     * Any exception from the service is swallowed and reported as success false with no detail.
     * The HTTP status stays 200 and the cause is not returned.
     */
    @PostMapping("/set-aliases")
    public SetAliasesRs setAliases(@RequestBody SetAliasesRq setAliasesRq) {
        try {
            printerService.setAliases(setAliasesRq.getDeviceId(), setAliasesRq.getAlias());
            return SetAliasesRs.builder().success(true).build();
        } catch (Exception e) {
            return SetAliasesRs.builder().success(false).build();
        }

    }

    /**
     * Audited as a printer deletion. The id is a required query parameter, so a request without it
     * fails before the method runs.
     */
    @Auditable(
            resourceType = "PRINTER",
            eventType = AuditEventType.CONFIG_NETWORK_CHANGE,
            action = AuditAction.DELETE
    )
    @DeleteMapping("/delete")
    public void deletePrinter(@RequestParam Long id) {
        printerService.deletePrinter(id);
    }
}
