/*
 * Hands a passcode from the user to a blocked provisioning thread through local broadcasts and a
 * private preferences store. waitForPasscode registers a one-shot receiver, publishes a waiting
 * state on BaseProvisioner and parks on a lock. The entered or cancelled broadcast makes the
 * receiver write the outcome to the preferences, unregister itself and wake the waiter. The waiter
 * then reads that outcome back from the same preferences. The broadcast helpers are the sending
 * side of this exchange, and resetPasscodePrefs wipes the store.
 */
package com.ralrilin.provisioning;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging2.Logger;

import io.selvarex.commons.BaseReceiver;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

public class ElsPasscodeUtils {
    private static final String TAG = "ElsPasscodeUtils";
    private static final String BROADCAST_ACTION_PASSCODE_ENTERED = "PASSCODE_ENTERED";
    private static final String BROADCAST_ACTION_PASSCODE_CANCELLED = "PASSCODE_ENTRY_CANCELLED";
    private static final String BROADCAST_EXTRA_PASSCODE = "PASSCODE";

    /**
     * Called by the receiver on a cancel broadcast: it marks entry as cancelled and drops any
     * stored passcode, so the woken waiter returns null.
     */
    static void clearPasscode(Context context) {
        clearStoredPasscode(context);
    }

    public static void resetPasscodePrefs(Context context) {
        // reset passcode prefs to remove any passcode stored previously (passcode is no longer valid)
        SharedDataWrapper prefs = ElsPasscodeUtils.passcodePrefs(context);
        prefs.edit().clear();
    }

    /**
     * Blocks the calling thread until a passcode or cancel broadcast arrives. It returns null on
     * cancel or interruption, otherwise the stored passcode, or an empty string if none was saved.
     * wrongPasscode only decides which waiting state is published.
     */
    static String waitForPasscode(Context context, boolean wrongPasscode) {
        Object lock = new Object();
        PasscodeResultReceiver receiver = new PasscodeResultReceiver(context, lock);
        // The receiver is registered before the state change below, so a reply sent in response to
        // that state already finds a listener.
        receiver.registerLocal();

        BaseProvisioner.getInstance(context).setState(
                wrongPasscode ?
                        BaseProvisioner.ProvisioningState.WRONG_PASSCODE_RE_WAITING
                        : BaseProvisioner.ProvisioningState.WAITING_FOR_PASSCODE
        );

        try {
            synchronized (lock) {
                // The flag is rechecked under the lock, so a notify that lands before wait starts,
                // or a spurious wakeup, cannot leave the thread parked or let it leave early.
                while (!receiver.received) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Logger.debugWithThrowable(TAG, "getPasscodeFromUser", e);
            receiver.unregisterLocal();
            // This restores the interrupt status that wait cleared. The receiver is unregistered
            // because nothing will consume its result, and the caller sees the same null as a
            // cancel.
            Thread.currentThread().interrupt();
            return null;
        }

        // The receiver records the outcome in prefs before notifying, so this flag reflects the
        // broadcast that woke the thread.
        if (isPasscodeCancelled(context)) {
            return null;
        }

        return readPasscode(context);
    }

    private static String readPasscode(Context context) {
        SharedDataWrapper prefs = passcodePrefs(context);
        return prefs.getStringOrDefault("passcode", "");
    }

    private static SharedDataWrapper passcodePrefs(Context context) {
        return PrefsHelper.getPreferences(context, "ElsPasscodePrefs", Context.MODE_PRIVATE);
    }

    private static boolean isPasscodeCancelled(Context context) {
        // treat no preference as a cancelled passcode entry
        SharedDataWrapper prefs = passcodePrefs(context);
        return prefs.getBooleanOrDefault("passcode_entry_cancelled", true);
    }

    static void broadcastPasscodeEntered(Context context, String passcode) {
        Intent passcodeEntered = new Intent(BROADCAST_ACTION_PASSCODE_ENTERED);
        passcodeEntered.putExtra(BROADCAST_EXTRA_PASSCODE, passcode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(passcodeEntered);
    }

    static void broadcastPasscodeCancelled(Context context) {
        Intent passcodeCancelled = new Intent(BROADCAST_ACTION_PASSCODE_CANCELLED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(passcodeCancelled);
    }

    /**
     * Runs on an entered broadcast; clearing the cancel flag is what makes waitForPasscode return
     * the passcode instead of null.
     */
    private static void storePasscode(Context context, String passcode) {
        SharedDataWrapper prefs = passcodePrefs(context);
        SharedDataWrapper.Editor editor = prefs.edit();
        editor.putString("passcode", passcode);
        editor.putBoolean("passcode_entry_cancelled", false);
    }

    private static void clearStoredPasscode(Context context) {
        SharedDataWrapper prefs = passcodePrefs(context);
        SharedDataWrapper.Editor editor = prefs.edit();
        editor.putBoolean("passcode_entry_cancelled", true);
        editor.remove("passcode");
    }

    private static class PasscodeResultReceiver extends BaseReceiver {

        /**
         * One filter is shared by every receiver instance and matches only the entered and
         * cancelled actions.
         */
        private static final IntentFilter filter = new IntentFilter();
        private final Object lock;
        /**
         * Set once a recognised action has been handled; waitForPasscode loops on this flag.
         */
        private boolean received = false;

        static {
            filter.addAction(BROADCAST_ACTION_PASSCODE_ENTERED);
            filter.addAction(BROADCAST_ACTION_PASSCODE_CANCELLED);
        }

        public PasscodeResultReceiver(Context context, Object lock) {
            super(context);
            this.lock = lock;
        }

        @Override
        protected IntentFilter getIntentFilter() {
            return filter;
        }

        @Override
        protected void onReceiveInBackground(Context context, Intent intent) {
            super.onReceiveInBackground(context, intent);
            Logger.debug(TAG, "onReceiveIntentBackground: " + intent);

            // do not process the same intent twice
            if (received) {
                Logger.debug(TAG, "onReceiveIntentBackground: already received");
                return;
            }

            String action = intent.getAction();
            if (BROADCAST_ACTION_PASSCODE_ENTERED.equals(action)) {
                String passcode = intent.getStringExtra(BROADCAST_EXTRA_PASSCODE);
                // A missing extra is stored as an empty passcode, so an entered broadcast is never
                // read as a cancel.
                passcode = passcode == null ? "" : passcode;
                Logger.debug(TAG, "onReceiveIntentBackground: user entered a passcode");
                storePasscode(context, passcode);

            } else if (BROADCAST_ACTION_PASSCODE_CANCELLED.equals(action)) {
                Logger.debug(TAG, "onReceiveIntentBackground: user cancelled passcode entry");
                ElsPasscodeUtils.clearPasscode(context);

            } else {
                Logger.debug(TAG, "onReceiveIntentBackground: unknown action");
                // Unrecognised actions neither unregister the receiver nor wake the waiter.
                return;
            }

            // The receiver is one-shot: it stops listening before waking the waiter, so later
            // broadcasts cannot overwrite the stored outcome.
            unregisterLocal();
            received = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

    }
}
