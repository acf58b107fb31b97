package com.ralrilin.standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the management server's MQTT broker: Debian's mosquitto (installed by .ci/run), started on a
 * free loopback port with anonymous access for one test class. The app and the test connect to {@link #url()}.
 */
public class MqttBroker {
    private Process process;
    private int port;

    public MqttBroker start() throws IOException, InterruptedException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File config = File.createTempFile("mosquitto", ".conf");
        config.deleteOnExit();
        Files.write(config.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n")
                .getBytes(StandardCharsets.UTF_8));
        String binary = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(binary, "-c", config.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return this;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IOException("mosquitto did not start on port " + port);
    }

    /** The broker's address, tcp://127.0.0.1:port. */
    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    public void stop() {
        if (process != null) {
            process.destroy();
        }
    }
}
