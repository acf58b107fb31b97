package app.logging2;

import app.logging.callback.WebSocketManager;

/**
 * This class maintains a WebSocket connection to an endpoint that is responsible for receiving logs.
 * The primary intent of this class is to react to various connection status
 * changes and update corresponding interested parties accordingly.
 */
public class EndpointConnectionManager implements WebSocketManager.Listener {
    // Set while no connection is established; incoming messages are ignored then
    public volatile boolean idle = true;

    // Whether the connected endpoint is ready for receiving logs
    // This field makes sense only when idle is false
    public volatile boolean endpointReady = false;

    // The remote WebSocket connection
    public final WebSocketManager remoteConnection;

    // Authentication token to send to endpoint for establishing a trusted
    // connection
    private final String authToken;

    // Who listens to our connection events
    private final EndpointListener listener;

    /**
     * The caller must register this instance as the WebSocketManager listener.
     */
    public EndpointConnectionManager(WebSocketManager remoteConnection,
                                     String authToken,
                                     EndpointListener listener) {
        this.remoteConnection = remoteConnection;
        this.authToken = authToken;
        this.listener = listener;
    }

    @Override
    public void onConnectFailed() {
        // idle is still true at this point, so no state needs resetting.
        Logger.debug("EndpointConnectionManager","connect failed");

        listener.onConnectFailed();
    }

    @Override
    public void onDisconnected() {
        // Both flags are cleared so that late messages are ignored and a reconnect starts
        // unauthenticated again.
        endpointReady = false;
        idle = true;
        Logger.debug("EndpointConnectionManager", "disconnected");

        listener.onDisconnected();
    }

    // WebSocket connection has been established, but authentication with endpoint may have not
    // happened
    @Override
    public void onConnected() {
        // Send the authentication token.
        remoteConnection.sendMessage(authToken);

        // Mark that we are not yet idle
        idle = false;

        // The endpoint's reply is handled later on the same handler thread, so idle is already
        // false when it arrives.
        Logger.debug("EndpointConnectionManager", "connected");
    }

    @Override
    public void onMessageReceived(String message) {
        // Every message is logged before the idle check, including messages that are then dropped.
        Logger.debug("EndpointConnectionManager", "onMessageArrived: " + message);

        // If we're idle, we can't process the message (we might be
        // disconnecting or maybe the connection is gone)
        if (idle)
            return;

        // If we're not yet ready, process it
        if (!endpointReady) {
            // only acceptable message from server is AUTH_SUCCEED, AUTH_FAILED, CONTINUE

            // messages that can't be parsed are ignored
            AuthResponse response = null;
            try {
                // valueOf is case-sensitive, so "continue" or "CONTINUE " is ignored as invalid.
                response = AuthResponse.valueOf(message);
            } catch (IllegalArgumentException e) {
                Logger.debug("EndpointConnectionManager", "onMessageArrived: invalid response");
                return;
            }

            // handle known responses
            switch (response) {
                // AUTH_SUCCEED alone does not make the endpoint ready. Only CONTINUE does that.
                case AUTH_SUCCEED:
                    Logger.debug("EndpointConnectionManager", "auth succeed");

                    // Auth succeed. Nothing to do here
                    break;
                case AUTH_FAILED:
                    Logger.debug("EndpointConnectionManager", "auth failed");

                    // The listener hears about the failure before reset asks the socket to close.
                    listener.onAuthFailed();

                    // We need to disconnect here
                    reset();
                    break;
                case CONTINUE:
                    // Once this is set, later messages skip the auth branch until onDisconnected
                    // or reset clears it.
                    endpointReady = true;
                    Logger.debug("EndpointConnectionManager", "endpoint ready");

                    listener.onEndpointReady();
                    break;
                default:
            }
        }
    }

    /**
     * Readiness is cleared first and a close is requested only if the socket is open. idle is set
     * last so replies that arrive before the close are ignored.
     */
    public void reset() {
        endpointReady = false;

        if (remoteConnection != null && remoteConnection.isConnected()) {
            remoteConnection.disconnect();
        }

        // Ignore messages that might have come after close
        idle = true;

        Logger.debug("EndpointConnectionManager", "reset");
    }

    ////
    // User-Defined Interfaces
    public interface EndpointListener {
        /**
         * These callbacks run on the WebSocketManager handler thread.
         */
        void onDisconnected();
        void onEndpointReady();
        void onAuthFailed();
        void onConnectFailed();
    }
}
