package ru.gartabex.ep.dto.snmp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SnmpItem {

    private String oid;
    private String value;
    private SnmpVarType type;
}
