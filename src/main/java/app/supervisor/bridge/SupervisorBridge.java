/*
 * Keeps one app-wide binding to the supervisor's event injection service and hands its
 * EventInjector to callers once the service reports ready. connect answers at once when a ready or
 * bound interface is already known. Otherwise it queues the callback and binds. The
 * SupervisorConnection callbacks then store the interface, mark it as the supervisor only if
 * isReady returns true, and drain the queue, giving each callback onSupervisorReady or onReady.
 * Binding death or disconnection unbinds and binds again, while a null binding unbinds without
 * rebinding.
 */
package app.supervisor.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.logging2.Logger;

import com.ralrilin.eventinjector.EventInjector;

import io.selvarex.commons.CommonsUtils;

import java.util.ArrayList;

/**
 * A helper class to bridge the app and the EventInjectionService.
 */
public class SupervisorBridge {

    private class SupervisorConnection implements ServiceConnection {
        /**
         * boundService is cleared before unbinding so that connect no longer treats the old
         * binding as present; a fresh bind then starts.
         */
        synchronized private void unbindAndRebind() {
            boundService = null;
            context.unbindService(this);
            bindSupervisorService();
        }

        @Override
        synchronized public void onBindingDied(ComponentName name) {
            unbindAndRebind();
        }

        /**
         * The service offers no interface, so the binding is released with no rebind, and waiting
         * callbacks get onReady with no injector.
         */
        @Override
        synchronized public void onNullBinding(ComponentName name) {
            boundService = null;
            context.unbindService(this);
            // Release supervisor instance
            setSupervisor(null);

            notifyCallbacks();
        }

        /**
         * The interface is stored as bound even when it is not ready, so later connect calls can
         * ask isReady directly instead of binding again.
         */
        @Override
        synchronized public void onServiceConnected(ComponentName name, IBinder service) {
            EventInjector eventService = EventInjector.Stub.asInterface
                    (service);
            boundService = eventService;

            if (eventService == null) {
                Logger.debug("SelvarexSupervisorBridge", "attemptSuperAccess: onServiceConnected: supervisor null");
                setSupervisor(null);
            } else {
                try {
                    // Only a service answering true becomes the supervisor; a false answer or a
                    // RemoteException leaves waiting callers with onReady.
                    if (eventService.isReady()) {
                        setSupervisor(eventService);
                    } else {
                        setSupervisor(null);
                    }
                } catch (RemoteException r) {
                    Logger.debugWithThrowable("SelvarexSupervisorBridge", "attemptSuperAccess: onServiceConnected: checkPermissions", r);

                    setSupervisor(null);
                }
            }

            // The queue is drained only after the supervisor is set, so each waiting callback sees
            // this connection's outcome.
            notifyCallbacks();
        }

        @Override
        synchronized public void onServiceDisconnected(ComponentName name) {
            unbindAndRebind();
        }
    }

    /**
     * Single bridge, created on the first getInstance call.
     */
    static private SupervisorBridge instance = null;
    static private final Object INSTANCE_LOCK = new Object();

    private final SupervisorConnection connection;
    private final Context context;

    /**
     * The ready injector handed to callbacks; it is read and written only through getSupervisor
     * and setSupervisor, under supervisorLock.
     */
    private EventInjector supervisor = null;
    /** The interface last bound, ready or not; null while no binding is held. */
    private volatile EventInjector boundService = null;

    /**
     * Serialises bindService calls from connect and from rebinding.
     */
    private final Object bindLock = new Object();
    /**
     * Callbacks waiting for the next connection outcome, guarded by their own monitor and emptied
     * by notifyCallbacks.
     */
    private final ArrayList<ConnectionCallback> pendingCallbacks = new ArrayList<>();
    private final Object supervisorLock = new Object();

    /**
     * Bind to the supervisor service.
     */
    private boolean bindSupervisorService() {
        boolean returnCode = false;

        synchronized (bindLock) {
            Intent i = new Intent();
            // Explicit component made of the supervisor package from CommonsUtils plus a fixed
            // service class name.
            i.setComponent(new ComponentName(CommonsUtils.getOculusSupervisorPackage(),
                    "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService"));
            // BIND_AUTO_CREATE starts the service if needed. A false result means no connection
            // callback will follow, which connect handles by notifying at once.
            returnCode = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }

        return returnCode;
    }

    public abstract static class ConnectionCallback {
        public abstract void onReady();

        public abstract void onSupervisorReady(EventInjector injector);
    }

    /**
     * Call the registered callbacks.
     */
    private void notifyCallbacks() {
        // The supervisor is read once before the loop, so every callback in one drain gets the
        // same result.
        EventInjector injector = getSupervisor();
        synchronized (pendingCallbacks) {
            for (ConnectionCallback cb : pendingCallbacks) {
                if (injector == null) {
                    cb.onReady();
                } else {
                    cb.onSupervisorReady(injector);
                }
            }

            // Each queued entry fires once and is then dropped; a later connect must queue again.
            pendingCallbacks.clear();

        }
    }

    private SupervisorBridge(Context context) {
        // Keeps the application context so that the long-lived singleton does not hold on to the
        // caller's component context.
        this.context = context.getApplicationContext();
        this.connection = new SupervisorConnection();
    }

    private EventInjector getSupervisor() {
        synchronized (supervisorLock) {
            return supervisor;
        }
    }

    /**
     * Only the context of the first call builds the bridge; later callers' contexts are ignored.
     */
    static public SupervisorBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new SupervisorBridge(context);
                }
            }
        }

        return instance;
    }

    private void setSupervisor(EventInjector supervisor) {
        synchronized (supervisorLock) {
            this.supervisor = supervisor;
        }
    }

    /**
     * Hands the callback the ready supervisor. A supervisor already bound but not ready is asked
     * again, since a repeated bind reports nothing new; while it is still not ready the callback
     * gets onReady. Otherwise the callback is queued and the service bound; a bind that cannot
     * start answers at once with onReady and no injector.
     */
    public void connect(ConnectionCallback callback) {
        // Both fields are read once, so the checks below use the same values even if connection
        // callbacks replace them meanwhile.
        EventInjector injector = getSupervisor();
        EventInjector bound = boundService;
        // Bound but not marked ready: isReady is asked directly, and a true answer promotes the
        // bound interface to supervisor.
        if (injector == null && bound != null) {
            try {
                if (bound.isReady()) {
                    setSupervisor(bound);
                    injector = bound;
                }
            } catch (RemoteException r) {
                Logger.debugWithThrowable("SelvarexSupervisorBridge", "connect: isReady", r);
            }
        }
        if (injector != null) {
            callback.onSupervisorReady(injector);
            return;
        }
        // Bound yet still not ready, or isReady threw: the callback gets onReady right away and is
        // not queued.
        if (bound != null) {
            callback.onReady();
            return;
        }
        // The callback is queued before binding so that a connection arriving quickly still finds
        // it in the list.
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }
        // bindService returned false: the queue is drained now, giving onReady unless a supervisor
        // was set meanwhile.
        if (!bindSupervisorService()) {
            Logger.debug("SelvarexSupervisorBridge", "connect: supervisor service not bound");
            notifyCallbacks();
        }
    }

    /**
     * Check for shell access. Returns true if there is shell access.
     */
    public boolean isShellInstalled() {
        // Passes the supervisor package name from CommonsUtils to the shared checker.
        String packageName = CommonsUtils.getOculusSupervisorPackage();
        return ShellPackage.checker.hasShellAccess(context, packageName);
    }

}
