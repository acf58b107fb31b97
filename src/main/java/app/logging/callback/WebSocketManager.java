/*
 * Wraps one Autobahn WebSocketConnection and posts connect, close and outgoing sends to a private
 * HandlerThread, so those steps run one at a time in the order they were requested. Socket events
 * arrive through the handler built by createConnectionHandler, which updates the connected flag
 * and reposts each listener callback onto that same thread. A disconnect requested before the
 * socket opens is deferred: closeOnOpen is set, and onOpen sends the close once the socket is up.
 * A message sent while not connected is logged and dropped.
 */
package app.logging.callback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import io.crossbar.autobahn.websocket.WebSocketConnection;
import io.crossbar.autobahn.websocket.exceptions.WebSocketException;
import io.crossbar.autobahn.websocket.interfaces.IWebSocketConnectionHandler;
import io.crossbar.autobahn.websocket.types.ConnectionResponse;

// A wrapper over WebSocketConnection to ease working with it
// Note: the WebSocketManager only maintains a single connection. Create
// multiple instances of this class for multiple connections.
public class WebSocketManager {
    /**
     * All four callbacks run on the manager's worker thread. onConnectFailed runs inside the
     * posted connect task, and the others are reposted from socket events.
     */
    public static interface Listener {
        void onConnectFailed();
        void onDisconnected();
        void onConnected();
        void onMessageReceived(String message);
    }

    private final HandlerThread thread = new HandlerThread("WebSocketManager_thread");
    /**
     * Bound to the worker thread's looper. Runnables posted here run one at a time in posting
     * order, which keeps connect, disconnect and send in sequence.
     */
    public final Handler handler;
    public final IWebSocketConnectionHandler connectionHandler;
    private WebSocketConnection connection;
    private final String url;
    private Listener listener;
    /**
     * Set true in onOpen and false in onClose. sendMessage and isConnected read it from the
     * caller's thread without posting.
     */
    public boolean connected;
    /**
     * Set when disconnect runs before the socket is open. onOpen checks it and closes at once.
     */
    private boolean closeOnOpen;

    public static Handler createHandler(Looper looper) {
        return new Handler(looper);
    }

    public WebSocketManager(String url) {
        this.url = url;

        // start must come before getLooper. On a thread that is not alive getLooper returns null,
        // and on a started thread it waits until the looper exists.
        thread.start();
        handler = createHandler(thread.getLooper());
        connectionHandler = createConnectionHandler();
    }

    /**
     * Each call builds a fresh WebSocketConnection on the worker thread and replaces the previous
     * reference. A WebSocketException thrown by connect is logged and reported as onConnectFailed.
     */
    public void connect() {
        handler.post(() -> {
            connection = new WebSocketConnection();
            try {
                connection.connect(url, connectionHandler);
            } catch (WebSocketException e) {
                Log.d("WebSocketManager", "connect", e);
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
        });
    }

    public void disconnect() {
        // A socket that is still opening is closed as soon as it opens.
        handler.post(() -> {
            // This runs on the worker thread, so it sees the connection assigned by any connect
            // posted earlier.
            if (connected)
                connection.sendClose();
            else
                closeOnOpen = true;
        });
    }

    public IWebSocketConnectionHandler createConnectionHandler() {
        return new IWebSocketConnectionHandler() {

            @Override
            public void onOpen() {
                // The closeOnOpen check is posted rather than run inline. It therefore runs after
                // any disconnect already queued on the worker thread, so a close requested while
                // the socket was opening is still sent.
                connected = true;
                handler.post(() -> {
                    if (closeOnOpen)
                        connection.sendClose();
                });

                // no listener
                if (listener == null)
                    return;

                // notify in our own thread
                handler.post(() -> listener.onConnected());
            }

            @Override
            public void onConnect(ConnectionResponse connectionResponse) {

            }

            @Override
            public void onClose(int code, String reason) {
                connected = false;

                // no listener
                if (listener == null)
                    return;

                // notify in our own thread
                handler.post(() -> listener.onDisconnected());
            }

            @Override
            public void setConnection(WebSocketConnection connection) {
            }

            @Override
            public void onMessage(String message) {
                // no listener
                if (listener == null)
                    return;

                // notify in our own thread
                handler.post(() -> listener.onMessageReceived(message));
            }

            @Override
            public void onMessage(byte[] payload, boolean isBinary) {
                // we do not support binary
            }

            @Override
            public void onPing() {
                // Pings are answered immediately from the socket callback, not posted to the
                // worker thread.
                connection.sendPong();
            }

            @Override
            public void onPing(byte[] payload) {
                connection.sendPong(payload);
            }

            @Override
            public void onPong() {
                // ignore
            }

            @Override
            public void onPong(byte[] payload) {
                // ignore
            }
        };
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The connected check happens on the caller's thread, and only the send itself is posted. For
     * example, calling this before onOpen logs "aborted" and loses the message rather than
     * queueing it.
     */
    public void sendMessage(String message) {
        if (!connected) {
            Log.d("WebSocketManager", "sendMessage: aborted, no connection");
            return;
        }

        handler.post(() -> connection.sendMessage(message));
    }

    /**
     * The listener is read each time an event arrives. Setting it to null, as
     * RemoteLogger.disconnect does, turns off notification for later events.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
