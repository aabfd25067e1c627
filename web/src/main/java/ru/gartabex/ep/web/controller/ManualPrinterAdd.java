/*
 * Two endpoints check a manually entered printer and save it when asked. Both end in the same
 * service check call, and the request's save flag decides whether the service persists the
 * printer.
 */
package ru.gartabex.ep.web.controller;

import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.audit.AuditAction;
import ru.gartabex.ep.audit.AuditEventType;
import ru.gartabex.ep.dto.CheckRq;
import ru.gartabex.ep.dto.CheckRs;
import ru.gartabex.ep.web.audit.Auditable;
import ru.gartabex.ep.web.service.ManualPrinterService;

@RestController
@RequestMapping("/api/printer/manual/")
public class ManualPrinterAdd {

    private final ManualPrinterService manualPrinterService;
    // через прокси, чтобы сохранение из check тоже попадало в аудит
    private final ManualPrinterAdd self;


    @PostMapping(value = "check")
    public CheckRs check(@RequestBody CheckRq checkRq) {
        // A plain this.save call would bypass the proxy and any interceptors bound to save.
        if (checkRq.isNeedSave()) {
            return self.save(checkRq);
        }
        return manualPrinterService.check(checkRq);
    }

    @Auditable(
            resourceType = "PRINTER",
            eventType = AuditEventType.CONFIG_NETWORK_CHANGE,
            action = AuditAction.CREATE
    )
    @PostMapping(value = "save")
    public CheckRs save(@RequestBody CheckRq checkRq) {
        // The flag is set unconditionally, so a direct call to /save persists even when the client
        // sent it as false.
        checkRq.setNeedSave(true);
        return manualPrinterService.check(checkRq);
    }


    public ManualPrinterAdd(ManualPrinterService manualPrinterService, @Lazy ManualPrinterAdd self) {
        this.manualPrinterService = manualPrinterService;
        this.self = self;
    }
}
