/*
 * Wraps a BroadcastReceiver with register and unregister calls that check setup first: a subclass
 * supplies the IntentFilter, and the receiver must be built with a Context. Registration goes to
 * the application context, to LocalBroadcastManager, or to the application context with delivery
 * on a HandlerThread started in the Context constructor. Each broadcast runs onPreReceive on the
 * delivering thread, then hands onReceiveInBackground to ExecutorUtils.runDefault.
 */
package io.selvarex.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.Logger;

import com.ralrilin.elrarex.utils.ExecutorUtils;

public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Set by every register variant but read only by registerIfNotRegistered, so after
     * registerLocal or registerWithHandler that method does nothing.
     */
    private boolean registered = false;

    protected final Context appContext;

    HandlerThread handlerThread;
    Looper looper;
    Handler handler;

    /**
     * With this constructor appContext is null and no handler thread exists, so every register,
     * unregister and unregisterLocal call logs and returns early; only safelyUnregister, which
     * takes its own context, can act.
     */
    public BaseReceiver() {
        appContext = null;
    }

    public BaseReceiver(final Context context) {
        this.appContext = context.getApplicationContext();

        // A thread is started for every receiver built with a context, even if registerWithHandler
        // is never used; unregister is the only method that quits it.
        this.handlerThread = new HandlerThread("handlerThread");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new Handler(looper);
    }

    private boolean isRegisterable() {
        if (appContext != null && getIntentFilter() != null) {
            return true;
        }
        Logger.error("BaseReceiver", "register: receiver is not configured for this action");
        return false;
    }

    private boolean isUnregisterable() {
        if (appContext == null) {
            Logger.error("BaseReceiver", "unregister: receiver is not configured for this action");
            return false;
        }
        return true;
    }

    /**
     * Subclasses must override this to return a filter; the default null makes every register
     * method log an error and do nothing. It is called twice per registration, so it should return
     * the same filter each time.
     */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    public void register() {
        if (!isRegisterable()) {
            return;
        }
        appContext.registerReceiver(this, getIntentFilter());
        registered = true;
    }

    public void registerWithHandler() {
        if (!isRegisterable()) {
            return;
        }
        // The null permission accepts broadcasts from any sender, and passing handler makes
        // onReceive run on the handler thread instead of the main thread.
        appContext.registerReceiver(this, getIntentFilter(), null, handler);
        registered = true;
    }

    public void registerLocal() {
        if (!isRegisterable()) {
            return;
        }
        LocalBroadcastManager.getInstance(appContext).registerReceiver(this, getIntentFilter());
        registered = true;
    }

    public void registerIfNotRegistered() {
        if (!isRegisterable()) {
            return;
        }
        if (!registered) {
            appContext.registerReceiver(this, getIntentFilter());
            registered = true;
        }
    }

    public void safelyUnregister(Context context) {
        if (context == null) {
            Logger.debug("BaseReceiver", "safelyUnRegisterReceiver: context is null");
            return;
        }
        try {
            context.unregisterReceiver(this);
            // The flag is cleared only when unregisterReceiver succeeds; the exception thrown for
            // a receiver that is not registered is logged and swallowed.
            registered = false;
        } catch (RuntimeException e) {
            Logger.errorWithThrowable("BaseReceiver", "safelyUnRegisterReceiver: unable to unregister receiver", e);
        }
    }

    public void unregister() {
        if (!isUnregisterable()) {
            return;
        }
        try {
            appContext.unregisterReceiver(this);
            registered = false;
            handlerThread.quit();
        } catch (RuntimeException e) {
            // ignored
        }
    }

    public void unregisterLocal() {
        if (!isUnregisterable()) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            registered = false;
        } catch (RuntimeException e) {
            // ignored
        }
    }

    protected void onPreReceive(final Context context, final Intent intent) {
    }

    protected void onReceiveInBackground(final Context context, final Intent intent) {
    }

    /**
     * Final, so subclasses customize only the two hooks; onPreReceive finishes before
     * onReceiveInBackground is handed off.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug("BaseReceiver", "onReceive: " + intent.getAction());
        onPreReceive(context, intent);
        ExecutorUtils.runDefault(() -> onReceiveInBackground(context, intent));
        Logger.flush();
    }

}
