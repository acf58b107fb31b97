package com.ralrilin.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the helper app (io.selvarex.helper, a separate app not built here): its crash
 * protector listens on loopback port 6161 for the agent's keep-alive socket. This accepts the
 * agent's connection, reads its keep-alive bytes, sees the agent close it, and goes away on close().
 */
public class HelperApp implements Closeable {
    private final ServerSocket listener;
    private Socket connection;

    public HelperApp() throws IOException {
        listener = new ServerSocket(6161, 1, InetAddress.getLoopbackAddress());
        listener.setSoTimeout(10_000);
    }

    /** Waits for the agent to connect and returns its first keep-alive byte. */
    public int awaitKeepAlive() throws IOException {
        connection = listener.accept();
        connection.setSoTimeout(10_000);
        return connection.getInputStream().read();
    }

    /** Reads the keep-alive bytes until the agent closes the connection; false if it is still open after 15 s. */
    public boolean awaitAgentClose() throws IOException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            if (connection.getInputStream().read() == -1) {
                return true;
            }
        }
        return false;
    }

    /** The helper goes away: the agent's connection and the listener close. */
    @Override
    public void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
        listener.close();
    }
}
