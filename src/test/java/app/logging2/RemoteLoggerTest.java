package app.logging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.logging.callback.WebSocketManager;

/**
 * The remote log endpoint's handshake: after the socket opens the token is sent, only CONTINUE
 * makes the endpoint ready, AUTH_FAILED ends the session and later replies are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {
    private final List<String> events = new ArrayList<>();

    private final EndpointConnectionManager.EndpointListener listener = new EndpointConnectionManager.EndpointListener() {
        public void onDisconnected() { events.add("disconnected"); }
        public void onEndpointReady() { events.add("ready"); }
        public void onAuthFailed() { events.add("authFailed"); }
        public void onConnectFailed() { events.add("connectFailed"); }
    };

    private EndpointConnectionManager open() {
        EndpointConnectionManager manager =
                new EndpointConnectionManager(new WebSocketManager("ws://localhost:1/logs"), "token-1", listener);
        manager.onMessageReceived("CONTINUE"); // before the socket opens: ignored
        manager.onConnected();
        return manager;
    }

    @Test
    public void continueAfterTokenMakesEndpointReady() {
        EndpointConnectionManager manager = open();
        manager.onMessageReceived("AUTH_SUCCEED");
        assertFalse(manager.endpointReady);
        manager.onMessageReceived("CONTINUE");
        assertTrue(manager.endpointReady);
        assertEquals(List.of("ready"), events);
    }

    @Test
    public void rejectedTokenEndsSessionAndLaterRepliesAreIgnored() {
        EndpointConnectionManager manager = open();
        manager.onMessageReceived("continue"); // not a known reply
        manager.onMessageReceived("AUTH_FAILED");
        manager.onMessageReceived("CONTINUE");
        assertFalse(manager.endpointReady);
        assertTrue(manager.idle);
        assertEquals(List.of("authFailed"), events);
    }
}
