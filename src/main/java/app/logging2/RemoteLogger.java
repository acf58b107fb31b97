/*
 * Sends formatted log lines over a WebSocket once the endpoint has accepted the auth token, and
 * drops them otherwise. connect tears down any old link, then wires a new WebSocketManager to an
 * EndpointConnectionManager, which reports back through connectionListener. Only onEndpointReady
 * turns enabled on, and each failure path turns it off. The ConnectListener passed to connect is
 * answered once, on ready, auth failure or connect failure, then cleared.
 */
package app.logging2;

import app.logging.callback.WebSocketManager;

/**
 * This class is only intended to be used in the Logger
 *
 * When logging remotely, we may lose some information at the start
 */
public class RemoteLogger extends LogSink {
    // Who consumes our log
    private final LogSink sink;

    // Is remote logging enabled?
    public volatile boolean enabled = false;

    // Connection details. Will be null by default
    public WebSocketManager connection;
    /**
     * Holds the EndpointConnectionManager installed as the socket's listener; replaced on each
     * connect.
     */
    private WebSocketManager.Listener connectListener;
    /**
     * A single listener object shared by every connect. Its callbacks arrive on the
     * WebSocketManager's worker thread.
     */
    public EndpointConnectionManager.EndpointListener connectionListener = new EndpointConnectionManager.EndpointListener() {
        /**
         * The normal channel of disconnect between client and endpoint...
         */
        @Override
        public void onDisconnected() {
            // Written straight to the wrapped sink, since the remote link is gone.
            sink.log("RemoteLogger", "disconnected");
            enabled = false;
        }

        @Override
        public void onEndpointReady() {
            // Logger.debug also reaches this class's log, but enabled is still false at that
            // point. The line therefore goes only to logcat and the persistent sink.
            Logger.debug("RemoteLogger", "connected, endpoint ready");
            enabled = true;

            notifyPendingCallback(true);
        }

        @Override
        public void onAuthFailed() {
            sink.log("RemoteLogger", "auth failure");
            enabled = false;

            // Answered before disconnect, so the caller hears false even though disconnect then
            // unhooks the socket listener.
            notifyPendingCallback(false);

            // disconnect without wasting time
            disconnect();
        }

        /**
         * Failure during the initial connection request.
         */
        @Override
        public void onConnectFailed() {
            sink.log("RemoteLogger", "failed to connect");
            enabled = false;

            notifyPendingCallback(false);
        }

        // Answers the callback at most once per connect. Clearing it means a later ready or
        // failure event does nothing; for example, after a connect failure reports false, no later
        // event reaches that callback.
        public void notifyPendingCallback(boolean success) {
            if (pendingCallback == null) {
                return;
            }

            pendingCallback.onConnectResult(success);
            pendingCallback = null;
        }
    };

    private ConnectListener pendingCallback;


    public RemoteLogger(LogSink sink) {
        this.sink = sink;
    }

    /**
     * Each level sends one LogFormatter line tagged with its letter: log and debugWithThrowable
     * use D, error uses E, info I, verbose V, and warn W. Variants with a cause append the stack
     * trace. Lines logged between connect and the endpoint's CONTINUE are silently lost.
     */
    @Override
    public synchronized void log(String tag, String message) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'D', tag, message, null));
    }

    public synchronized void debugWithThrowable(String tag, String message, Throwable cause) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'D', tag, message, cause));
    }

    public void close() {
        disconnect();
    }

    /**
     * Unhooking first stops close events from this socket reaching EndpointConnectionManager, so
     * no onDisconnected follows.
     */
    public void disconnect() {
        enabled = false;

        // unhook our listener
        if (connection != null) {
            connection.setListener(null);
            connection.disconnect();
        }

        // Logged even when no connection existed, such as on the first connect.
        sink.log("RemoteLogger", "disconnect");
    }

    public synchronized void error(String tag, String message) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'E', tag, message, null));
    }

    public synchronized void errorWithThrowable(String tag, String message, Throwable cause) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'E', tag, message, cause));
    }

    public synchronized void info(String tag, String message) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'I', tag, message, null));
    }

    public synchronized void connect(String url, String authToken, ConnectListener callback) {
        if (authToken == null)
            throw new IllegalArgumentException("authToken is null");

        // Drops the previous socket first, so its events stop before the new one is wired up.
        disconnect();

        // Replaces any earlier callback that was never answered.
        pendingCallback = callback;

        // create remote connection instance
        connection = new WebSocketManager(url);
        // The manager sends authToken when the socket opens and drives connectionListener from the
        // endpoint's replies.
        connectListener = new EndpointConnectionManager(connection, authToken, connectionListener);
        connection.setListener(connectListener);
        // Returns at once; the outcome arrives later through pendingCallback.
        connection.connect();
    }

    public synchronized void verbose(String tag, String message) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'V', tag, message, null));
    }

    public synchronized void warn(String tag, String message) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'W', tag, message, null));
    }

    public synchronized void warnWithThrowable(String tag, String message, Throwable cause) {
        if (!enabled)
            return;

        connection.sendMessage(LogFormatter.formatEntry(LogFormatter.currentTimeMillis(), 'W', tag, message, cause));
    }

    // user-defined interfaces
    public interface ConnectListener {
        /**
         * Called once per connect: true when the endpoint is ready, false on a connect or auth
         * failure. It is not called on a plain disconnect.
         */
        public void onConnectResult(boolean success);
    }
}
