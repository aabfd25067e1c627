package ru.gartabex.ep.utils;

/**
 * Перевод IPv4-адреса в число и обратно (так его хранит printers.ip и читает INET_NTOA)
 */
public final class IpUtil {

    private IpUtil() {
    }

    public static long ip2long(String ip) {
        long result = 0;
        for (String part : ip.trim().split("\\.")) {
            result = (result << 8) | Integer.parseInt(part);
        }
        return result;
    }

    public static String long2ip(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
