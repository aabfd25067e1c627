package ru.gartabex.ep.utils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Сборка сертификата из частей, хранящихся кодами символов в полях классов
 */
public class GetFieldsSrv {

    private static Logger log = LoggerFactory.getLogger(GetFieldsSrv.class);

    /** Классы и поля с частями сертификата, по порядку */
    private static final String[][] PARTS = {
            {"ru.gartabex.ep.allscan.SqlExec", "ENCODED_DATA"},
            {"ru.gartabex.ep.web.service.PrinterServiceImpl", "encodedData"},
            {"ru.gartabex.ep.license.LicenseUtilSrv", "_5bde91a0_db08_425b_8c39_79c47fb423b0"}
    };

    private GetFieldsSrv() {
    }

    /**
     * Чтение сертификата
     *
     * @return сертификат PEM в виде массива байтов
     */
    public static byte[] getCertByte() {
        StringBuilder body = new StringBuilder();
        for (String[] part : PARTS) {
            body.append(decodeCharCodes(readField(part[0], part[1])));
        }
        String pem = "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n";
        return pem.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String readField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            log.warn("Часть сертификата {}.{} не найдена", className, fieldName);
            return "";
        }
    }

    private static String decodeCharCodes(String codes) {
        StringBuilder text = new StringBuilder();
        for (String code : codes.split(",")) {
            if (!code.isBlank()) {
                text.append((char) Integer.parseInt(code.trim()));
            }
        }
        return text.toString();
    }
}
