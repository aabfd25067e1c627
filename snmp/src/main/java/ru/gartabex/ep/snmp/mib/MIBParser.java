package ru.gartabex.ep.snmp.mib;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Resolves MIB object names to numeric OIDs from the mib-names.properties resource.
 */
@Component
public class MIBParser {

    private final Properties oids = new Properties();

    public MIBParser() {
        try (InputStream in = MIBParser.class.getResourceAsStream("/mib-names.properties")) {
            oids.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getOid(String name) {
        String oid = oids.getProperty(name);
        if (oid == null) {
            throw new IllegalArgumentException("Unknown MIB name: " + name);
        }
        return oid;
    }
}
