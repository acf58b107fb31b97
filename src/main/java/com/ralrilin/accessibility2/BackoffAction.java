/*
 * Runs an asynchronous retryable operation and, after repeated failures, waits out an
 * exponentially growing delay before running a follow-up action. start() hands a completion to the
 * Retryable, and each result is handled on a new worker thread by onResult. onResult counts
 * failures and reports the failures left to the FailureListener; once the limit is reached it
 * computes a delay in seconds and counts it down through the TickListener. The counters and the
 * next allowed timestamp are put through a SharedDataWrapper editor named after the key. The
 * constructor reads them back and resumes an unfinished wait on its own thread, and stop()
 * interrupts the latest worker.
 */
package com.ralrilin.accessibility2;

import android.content.Context;

import app.logging2.Logger;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

public class BackoffAction {

    private final Context context;
    private final String key;
    private final Retryable retryable;
    private final Runnable action;
    private final long baseDelay;
    private final int maxFailures;
    private final FailureListener failureListener;
    private final TickListener tickListener;

    private Thread worker;
    private int failureCount;
    private int backoffCount;
    private long nextValidTimestamp;
    /**
     * Set under the lock in start() and cleared only when a result or a resumed wait finishes, so
     * a start() during a countdown returns at once.
     */
    private volatile boolean running = false;

    public BackoffAction(Context context, String key, long baseDelay, int maxFailures,
                         Retryable retryable, FailureListener failureListener,
                         TickListener tickListener, Runnable action) {
        this.context = context;
        this.key = key;
        this.retryable = retryable;
        this.failureListener = failureListener;
        this.tickListener = tickListener;
        this.action = action;
        this.baseDelay = baseDelay;
        this.maxFailures = maxFailures;

        // initialize
        boolean persisted = restoreState();
        if (persisted) {
            // check if we were in waiting state
            long delayRemaining = nextValidTimestamp - System.currentTimeMillis();
            // Resumes a wait that had not yet expired; running stays true so start() is ignored
            // until the countdown and the action finish.
            if (delayRemaining > 0) {
                running = true;
                worker = new Thread(() -> {
                    // Integer division drops the partial second, e.g. 4500 ms remaining gives a
                    // 4-second countdown.
                    long seconds = delayRemaining / 1000;
                    countdown(seconds);
                    running = false;
                });
                worker.start();
            } else {
                // if we have failure count report the remaining failures
                if (failureCount > 0) {
                    // Reports only while below the limit; at or above it nothing is reported here.
                    int failuresLeft = maxFailures - failureCount;
                    if (failuresLeft > 0) {
                        failureListener.onFailureCountChanged(failuresLeft);
                    }
                }
            }
        }
    }

    /**
     * Counts down in seconds, calling tickListener every second, then runs the action
     */
    private void countdown(long seconds) {
        tickListener.onTick(seconds);
        try {
            // For seconds = 3 the listener sees 3, 2, 1, 0 and then the action runs; seconds = 0
            // gives one tick and runs the action at once.
            while (seconds > 0) {
                Thread.sleep(1000);
                seconds--;
                tickListener.onTick(seconds);
            }
            action.run();
        } catch (InterruptedException e) {
            Logger.debug("ExponentialBackoffAction", "interrupted");
        }
    }

    public static void clearPersisted(Context context, String key) {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context,
                "ExponentialBackoffAction_" + key, Context.MODE_PRIVATE);
        SharedDataWrapper.Editor editor = prefs.edit();
        editor.putBoolean("persisted", false);
        editor.putInt("currentFailureCount", 0);
        editor.putInt("currentBackoffCount", 0);
        editor.putLong("nextValidTimestamp", 0L);
    }

    private long computeBackoffDelay() {
        if (backoffCount == 0) return 0;
        long backoff = baseDelay;
        // Doubles backoffCount - 1 times: with baseDelay 30, counts 1, 2 and 3 give 30, 60 and
        // 120.
        for (int i = backoffCount - 1; i > 0; i--) backoff *= 2;
        return backoff;
    }

    private boolean restoreState() {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context,
                "ExponentialBackoffAction_" + key, Context.MODE_PRIVATE);
        failureCount = prefs.getIntOrDefault("currentFailureCount", 0);
        backoffCount = prefs.getIntOrDefault("currentBackoffCount", 0);
        // With no stored timestamp it defaults to now, so the constructor sees no remaining delay.
        nextValidTimestamp = prefs.getLongOrDefault("nextValidTimestamp",
                System.currentTimeMillis());
        return prefs.getBooleanOrDefault("persisted", false);
    }

    private void onResult(boolean success) {
        if (success) {
            // reset everything
            failureCount = 0;
            backoffCount = 0;
            // Success resets both counters in memory before clearing the stored values.
            clearPersisted(context, key);
        } else {
            // on failure
            // 1. increment failures
            failureCount++;

            // 2.1 if below limit, persist and report the remaining failures
            if (failureCount < maxFailures) {
                // Example: with maxFailures 3, the second failure reports 1 failure left.
                persistState();
                failureListener.onFailureCountChanged(maxFailures - failureCount);
            } else {
                // 2.2 if at/above limit, increment backoff, persist &
                // start waiting
                backoffCount++;
                long delay = computeBackoffDelay();
                // The delay is in seconds, so it is scaled to milliseconds for the timestamp.
                nextValidTimestamp = System.currentTimeMillis() + delay * 1000;
                persistState();
                // Blocks this worker thread for the whole wait; running is cleared only after it
                // returns.
                countdown(delay);
            }
        }
        running = false;
    }

    private void persistState() {
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context,
                "ExponentialBackoffAction_" + key, Context.MODE_PRIVATE);
        SharedDataWrapper.Editor editor = prefs.edit();
        editor.putBoolean("persisted", true);
        editor.putInt("currentFailureCount", failureCount);
        editor.putInt("currentBackoffCount", backoffCount);
        editor.putLong("nextValidTimestamp", nextValidTimestamp);
    }

    public void start() {
        // The check-and-set under the lock lets only one of several concurrent start() calls reach
        // the Retryable.
        synchronized (this) {
            if (running) return;
            running = true;
        }
        retryable.execute(success -> {
            // Runs onResult off the thread that called the completion, because onResult may block
            // in countdown.
            worker = new Thread(() -> BackoffAction.this.onResult(success));
            worker.start();
        });
    }

    public interface Retryable {
        void execute(Completion completion);

        interface Completion {
            void onComplete(boolean success);
        }
    }

    public interface FailureListener {
        void onFailureCountChanged(int failuresLeft);
    }

    public interface TickListener {
        void onTick(long seconds);
    }

    public void stop() {
        Logger.debug("ExponentialBackoffAction", "stop signaled");
        // Interrupts only the most recent worker; if no thread has been created yet this does
        // nothing.
        if (worker != null) worker.interrupt();
    }
}
