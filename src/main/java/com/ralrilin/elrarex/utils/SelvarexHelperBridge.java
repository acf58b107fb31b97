/*
 * Starts the helper app's crash-protector service and keeps a TCP connection to it open on the
 * loopback address, trying again when the connection cannot be made or breaks. bindCrashProtector
 * sends the start command; a daemon thread then connects, marks the bridge bound, reports success
 * and writes a byte every second. When the connection ends, the thread clears the state under lock
 * and calls bindCrashProtector again: first with the caller's callback and a small number of
 * attempts, then in background mode with ten attempts. The crashProtectorBound and
 * crashProtectorBinding flags, changed only under lock, make bindCrashProtector ignore calls while
 * a connection is up or an attempt is running. The class also launches the helper's activity,
 * checks that the helper is installed, and stops the bridge when it receives a broadcast.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.commons.IntentLauncherActivity;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.observer.EventBus;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.PrefsHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SelvarexHelperBridge extends BaseReceiver {

    private static final String LOG_TAG = "SelvarexHelperBridge";

    /**
     * Both flags are written only under lock: binding is true from the start of an attempt until
     * it connects or fails, and bound is true while the keep-alive connection is up.
     */
    private static volatile boolean crashProtectorBound;
    private static volatile boolean crashProtectorBinding;
    private static final Object lock = new Object();
    /**
     * Holds the most recent keep-alive socket so closeKeepAlive can close it; after a failure it
     * still points to the closed socket, and closing that again has no effect.
     */
    private static volatile Socket keepAliveSocket;

    public interface BindCallback {
        void onSuccess();
        void onFailure(Throwable throwable);
    }

    /**
     * Lets a callback fire at most once: whichever of onSuccess or onFailure comes first runs its
     * action, and every later call is ignored. This matters because the binding thread can report
     * again after each reconnect.
     */
    public abstract static class BindCallbackAdapter implements BindCallback {
        boolean notified = false;

        public abstract void onFailureAction(Throwable throwable);

        public abstract void onSuccessAction();

        @Override
        public synchronized void onFailure(Throwable throwable) {
            if (!notified) {
                notified = true;
                onFailureAction(throwable);
            }
        }

        @Override
        public synchronized void onSuccess() {
            if (!notified) {
                notified = true;
                onSuccessAction();
            }
        }
    }

    private static void bindCrashProtector(Context context, BindCallback callback, int maxRetries) {
        Thread bindThread;

        Logger.debug(LOG_TAG, "bindCrashProtector: acquiring lock");

        synchronized(lock) {
            if(crashProtectorBound) {
                Logger.debug(LOG_TAG, "bindCrashProtector: already bound, ignoring call");
                return;
            }

            if(crashProtectorBinding) {
                Logger.debug(LOG_TAG, "bindCrashProtector: already in progress, ignoring call");
                return;
            }

            crashProtectorBinding = true;

            Logger.debug(LOG_TAG, "bindCrashProtector: sending command to helper");
            // The helper is asked to start its service on every attempt, retries included, before
            // the connection is tried.
            sendCommand(context, CommonConstants.CrashProtectorCommand.START_CRASH_PROTECTOR_SERVICE);

            bindThread = new Thread(() -> {
                Throwable bindFailure = null;
                Socket socket = null;
                try {
                    Logger.debug(LOG_TAG, "bindCrashProtector: attempting to bind");

                    InetAddress inetAddress = InetAddress.getLoopbackAddress();
                    // Blocks until the connection is made; if nothing listens on this port, the
                    // constructor throws IOException and the attempt counts as failed.
                    socket = new Socket(inetAddress, 6161);
                    keepAliveSocket = socket;

                    Logger.debug(LOG_TAG, "bindCrashProtector: bound successfully");
                    // The bridge is marked bound before the callback is told, so code in the
                    // callback sees isCrashProtectorBound return true.
                    setCrashProtectorBound();

                    if (null != callback) {
                        callback.onSuccess();
                    }

                    // Keep-alive: write a byte every second until the connection breaks
                    //noinspection InfiniteLoopStatement
                    while (true) {
                        Thread.sleep(1000L);
                        // When the connection breaks, or closeKeepAlive closes the socket, the
                        // write throws IOException and ends the loop; an interrupt during the
                        // sleep ends it the same way.
                        socket.getOutputStream().write(1);
                    }
                } catch (InterruptedException | IOException e) {
                    bindFailure = e;
                    Logger.debugWithThrowable(LOG_TAG, "bindCrashProtector", e);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ce) {
                            Logger.debugWithThrowable(LOG_TAG, "bindCrashProtector", ce);
                        }
                    }
                }

                // A null callback marks a background attempt, which waits longer between retries
                // and never reports an outcome.
                boolean isBackground = callback == null;
                int retriesLeft;

                // A connection that was up and then dropped gets a fresh budget of 10 attempts,
                // while a failed connect uses up one attempt of maxRetries. For example,
                // bindHelperWithCallback's 5 gives attempts with 5, 4, 3, 2 and 1 left, and the
                // fifth failure leaves 0.
                if(crashProtectorBound)
                    retriesLeft = 10;
                else
                    retriesLeft = maxRetries - 1;

                // The lock is held through the sleep and the nested call, so isCrashProtectorBound
                // and new bindCrashProtector calls wait meanwhile. Java monitors are reentrant, so
                // the nested call can take the lock; it passes the checks just reset and starts a
                // new thread, after which this thread ends.
                synchronized(lock) {
                    crashProtectorBinding = false;
                    crashProtectorBound = false;

                    if(retriesLeft > 0) {
                        Logger.debug(LOG_TAG, "bindCrashProtector: retrying " + retriesLeft);
                        // Background retries wait 3000 ms and foreground ones wait 1000 ms.
                        long sleepTime = isBackground ? 3000L : 1000L;
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ie) {
                            Logger.debugWithThrowable(LOG_TAG, "bindCrashProtector", ie);
                        }
                        bindCrashProtector(context, callback, retriesLeft);
                    }
                }

                // Once the foreground attempts run out, background retrying with 10 attempts
                // starts first, and then the callback gets the last failure; when background
                // attempts run out, binding simply stops.
                if(retriesLeft == 0) {
                    if(isBackground) {
                        Logger.debug(LOG_TAG, "bindCrashProtector: giving up");
                    } else {
                        Logger.debug(LOG_TAG, "bindCrashProtector: switching to background retry");
                        bindCrashProtector(context, null, 10);
                        callback.onFailure(bindFailure);
                    }
                }
            });

            // As a daemon thread, it does not keep the JVM from exiting.
            bindThread.setDaemon(true);
            bindThread.start();
        }
    }

    /**
     * Runs callback once, on a binding thread, whether binding succeeds or fails; a failure is
     * also logged as a failure event.
     */
    public static void bindHelperWithCallback(Context context, Runnable callback) {
        BindCallback bindCallback = new BindCallbackAdapter() {

            @Override
            public void onFailureAction(Throwable throwable) {
                LoggerKt.logFailureThrowable("onFirstFailure", throwable,
                        FailureEvents.bindServiceFailure("SelvarexHelperBridge", "Selvarex Helper", null));
                // should we be using sendBroadcast here?
                callback.run();
            }

            @Override
            public void onSuccessAction() {
                // should we be using sendBroadcast here?
                callback.run();
            }
        };

        // Five foreground attempts one second apart, followed by background retrying as traced in
        // bindCrashProtector.
        bindCrashProtector(context, bindCallback, 5);
    }

    /**
     * Does nothing when the helper package is absent. The completion event is published both after
     * success and after the first failure, since bindHelperWithCallback runs the callback in both
     * cases.
     */
    public static void bindHelper(Context context) {
        if(!isInstalled(context)) {
            Logger.debug(LOG_TAG,"bindHelper: not installed");
            return;
        }
        Logger.debug(LOG_TAG,"bindHelper: binding to helper");
        bindHelperWithCallback(context, () -> {
            Logger.debug(LOG_TAG,"bindHelper: binding to helper complete");
            EventBus.publish("BoundCrashProtector");
        });
    }

    /**
     * Throws IllegalStateException when the helper is not installed. Otherwise it starts the
     * helper's main activity, wrapped in an intent for IntentLauncherActivity, with
     * FLAG_ACTIVITY_NEW_TASK so that a non-activity context can start it. Runtime errors from the
     * launch, such as ActivityNotFoundException, are logged and not rethrown.
     */
    public static void activateComponent(Context context) {
        if(!isInstalled(context)) {
            throw new IllegalStateException("component is not installed");
        }
        try {
            Logger.debug(LOG_TAG, "activateComponent: launching intent");

            Intent helperIntent = new Intent();
            helperIntent.setClassName("io.selvarex.helper", "io.selvarex.helper.MainActivity");

            Intent launcherIntent = new Intent(context, IntentLauncherActivity.class);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launcherIntent.putExtra("INTENT", helperIntent);
            context.startActivity(launcherIntent);
            PrefsHelper.getPreferences(context, LOG_TAG, Context.MODE_PRIVATE).edit().putBoolean("FIRST_TIME_LAUNCH_DONE", true);
        } catch (RuntimeException e) {
            Logger.debugWithThrowable(LOG_TAG,"activateComponent", e);
        }
    }

    /**
     * Reads the flag from the same preferences file, named after LOG_TAG, that activateComponent
     * uses, and returns false when the flag is absent.
     */
    public static boolean isFirstLaunchDone(Context context){
        return PrefsHelper.getPreferences(context, LOG_TAG, Context.MODE_PRIVATE).getBooleanOrDefault("FIRST_TIME_LAUNCH_DONE", false);
    }

    @Override
    public void onReceiveInBackground(Context context, Intent intent) {
        Logger.debug(LOG_TAG,"onReceiveIntent: received broadcast");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !DpcUtils.isLauncherLess(context)) {
            Logger.debug(LOG_TAG, "onReceiveIntent: Relaunching Dashboard..");
            DpcUtils.reLaunchDashboard(context);
        }
        ((SelvarexApplication)context.getApplicationContext()).stopHelperBridge();
    }

    /**
     * Closes the keep-alive socket; its thread then binds again as after any dropped connection.
     */
    public static void closeKeepAlive() {
        Socket socket = keepAliveSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.debugWithThrowable(LOG_TAG, "closeKeepAlive", e);
            }
        }
    }

    public static boolean isInstalled(Context context) {
        return AdminChecker.isPackageInstalled(context, "io.selvarex.helper");
    }

    /**
     * Reads under lock to match the writers, so it can wait while a binding thread sleeps between
     * retries.
     */
    public static boolean isCrashProtectorBound() {
        synchronized(lock) {
            return crashProtectorBound;
        }
    }

    /**
     * Starts the helper's service by explicit component name, with the command's enum name in the
     * COMMAND extra, using startForegroundService from Android 8.0 on. A SecurityException is
     * logged, and the caller still goes on to the socket connect.
     */
    private static void sendCommand(Context context, CommonConstants.CrashProtectorCommand command) {
        Intent api = new Intent();
        api.setClassName("io.selvarex.helper", "io.selvarex.helper.HelperService");
        api.putExtra("COMMAND", command.name());

        Logger.debug(LOG_TAG, "sendCommand: " + command.name() + ", starting helper service");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(api);
            } else {
                context.startService(api);
            }
        } catch (SecurityException e) {
            Logger.debugWithThrowable(LOG_TAG, "sendCommand", e);
        }
    }

    /**
     * Also clears the binding flag, so new bindCrashProtector calls are ignored while the
     * connection is up.
     */
    private static void setCrashProtectorBound() {
        synchronized(lock) {
            crashProtectorBound = true;
            crashProtectorBinding = false;
            Logger.debug(LOG_TAG, "setCrashProtectorBound: state set");
        }
    }
}
