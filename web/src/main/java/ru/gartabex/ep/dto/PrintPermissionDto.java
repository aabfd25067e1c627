package ru.gartabex.ep.dto;


import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PrintPermissionDto {
    private int id;
    private String username;
    private boolean printPermission;
    private boolean colorPrintPermission;
    private boolean duplexPermission;
    private String permissionName;
    private boolean universalResolution;
}
