package ru.gartabex.ep.dto.snmp;

/**
 * SNMP4J variable classes, see VarTypeUtils
 */
public enum SnmpVarType {
    BitString,
    Counter32,
    Counter64,
    DtlsAddress,
    Gauge32,
    GenericAddress,
    Integer32,
    IpAddress,
    MaxAccess,
    Null,
    OctetString,
    OID,
    Opaque,
    ReadonlyVariableCallback,
    SMIAddress,
    SMIConstants,
    SubIndexInfo,
    SubIndexInfoImpl,
    TcpAddress,
    TimeTicks,
    TlsAddress,
    TransportIpAddress,
    UdpAddress,
    UnsignedInteger32,
    Variable,
    VariableBinding,
    VariantVariable,
    VariantVariableCallback
}
