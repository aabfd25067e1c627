package ru.gartabex.ep.allscan;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Проверка открытых портов устройства
 */
public class DeterminType {

    public boolean scanPort(String ip, int port, int timeoutMillis) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), timeoutMillis);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
