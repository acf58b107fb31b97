package com.ralrilin.elrarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.elrarex.utils.CryptoUtils;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A set_adb_state command with a mediator exchanges certificates with the server, dials the
 * mediator, serves TLS to it with the device's own certificate and relays its bytes to the ADB
 * daemon on loopback port 5555 and back. The test plays the mediator and the daemon.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbBridgeManagerTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        AdbBridgeManager.closeStreams();
        server.shutdown();
    }

    @Test
    public void remoteAdbCommandRelaysMediatorToDaemonOverTls() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        KeyPair mediatorKeys = CryptoUtils.generateKeyPair(2048);
        Certificate mediatorCertificate = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(CryptoUtils.createSelfSignedCertificate(mediatorKeys).getEncoded()));
        server.put("/api/remote-adb/session-1/", "{\"client_certificate\":\""
                + CryptoUtils.encodeCertificate(mediatorCertificate).replace("\n", "\\n") + "\"}");

        try (ServerSocket daemon = new ServerSocket(5555, 1, InetAddress.getLoopbackAddress());
             ServerSocket mediator = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread daemonThread = new Thread(() -> {
                try (Socket session = daemon.accept()) {
                    byte[] buffer = new byte[4];
                    int len = session.getInputStream().read(buffer);
                    session.getOutputStream().write(("OKAY:" + new String(buffer, 0, len, StandardCharsets.US_ASCII))
                            .getBytes(StandardCharsets.US_ASCII));
                    session.getInputStream().read();
                } catch (Exception e) {
                    // the session ends when the test closes the relay
                }
            });
            daemonThread.start();
            Map<String, String> params = new HashMap<>(Map.of("command", "set_adb_state", "commandId", "a-1",
                    "commandType", "formal", "commandUrl", "api/command/a-1/", "state", "ENABLED"));
            params.put("remoteAdbIp", "127.0.0.1");
            params.put("remoteAdbPort", String.valueOf(mediator.getLocalPort()));
            params.put("remoteAdbUrl", "api/remote-adb/session-1/");
            CommandProcessor.getInstance(app).submit(Command.from(params));

            mediator.setSoTimeout(20000);
            Socket dialled = mediator.accept();
            String form = server.requestsTo("/api/remote-adb/session-1/").stream()
                    .filter(request -> "PATCH".equals(request.getMethod()))
                    .findFirst().get().getBody().readUtf8();
            Certificate deviceCertificate = CryptoUtils.parseCertificate(
                    URLDecoder.decode(form.substring("device_certificate=".length()), "UTF-8"));
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("device", deviceCertificate);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            SSLSocket client = (SSLSocket) tls.getSocketFactory().createSocket(dialled, "127.0.0.1", dialled.getPort(), true);
            client.setSoTimeout(20000);
            OutputStream toDevice = client.getOutputStream();
            toDevice.write("CNXN".getBytes(StandardCharsets.US_ASCII));
            toDevice.flush();
            InputStream fromDevice = client.getInputStream();
            byte[] reply = new byte[9];
            int read = 0;
            while (read < reply.length) {
                read += fromDevice.read(reply, read, reply.length - read);
            }

            assertEquals("OKAY:CNXN", new String(reply, StandardCharsets.US_ASCII));
            assertTrue(AdbBridgeManager.isConnected());
            EnrolledDevice.awaitSuccess(server, "/api/command/a-1/");
            assertEquals("Command Success", server.stateOf("/api/command/a-1/"));
            client.close();
        }
    }
}
