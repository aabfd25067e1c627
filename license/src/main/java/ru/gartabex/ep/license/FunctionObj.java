package ru.gartabex.ep.license;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FunctionObj {

    private String functionId;
    private LocalDateTime functionDuration;
    private int useCount;
}
