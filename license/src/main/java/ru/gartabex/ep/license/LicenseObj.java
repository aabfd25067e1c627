package ru.gartabex.ep.license;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LicenseObj {

    private String client;
    private String serialKeyNumber;
    private LocalDateTime expirationDate;
    private Map<String, FunctionObj> functions;
}
