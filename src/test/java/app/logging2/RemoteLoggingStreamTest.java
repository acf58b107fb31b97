package app.logging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The set_remote_logging_state command connects the remote logger to the WebSocket endpoint: the
 * token goes first, CONTINUE makes the endpoint ready, the command succeeds and each log line is
 * then streamed to the endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggingStreamTest {
    private final MockWebServer endpoint = new MockWebServer();
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    @After
    public void tearDown() throws Exception {
        Logger.flush();
        try {
            endpoint.shutdown();
        } catch (java.io.IOException e) {
            // the remote logger's socket may still be closing; the server is closed anyway
        }
    }

    /** The WebSocket library answers on the main thread, so the main looper runs while waiting. */
    private static String next(BlockingQueue<String> queue) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void enabledRemoteLoggingStreamsLogLines() throws Exception {
        endpoint.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                lines.add(text);
                if (text.equals("token-7")) {
                    webSocket.send("AUTH_SUCCEED");
                    webSocket.send("CONTINUE");
                }
            }
        }));
        endpoint.start();
        // The WebSocket library picks its Android logger from the vendor that Android's runtime reports.
        System.setProperty("java.vendor", "The Android Project");
        Context app = RuntimeEnvironment.getApplication();
        BlockingQueue<String> result = new LinkedBlockingQueue<>();

        CommandProcessor.getInstance(app).runExecutor(Command.from(Map.of(
                        "command", "set_remote_logging_state", "commandId", "c-3",
                        "remoteLoggingState", "ENABLED",
                        "remoteLoggingEndpointUrl", "ws://127.0.0.1:" + endpoint.getPort() + "/logs",
                        "remoteLoggingEndpointAuthToken", "token-7")), false,
                new AbstractExecuter.CallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        result.add("success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.add(String.valueOf(error.getMessage()));
                    }
                });

        assertEquals("success", next(result));
        assertEquals("token-7", next(lines));
        Logger.info("RemoteLoggingStreamTest", "scanner attached");
        String line;
        do {
            line = next(lines);
        } while (line != null && !line.contains("scanner attached"));
        assertNotNull("log line not streamed", line);
        assertTrue(line, line.contains("RemoteLoggingStreamTest"));
    }
}
