package com.ralrilin.elrarex.utils;

import app.logging2.Logger;

/**
 * A generic event tracker. The {@link Runnable} passed in the constructor is run once the event
 * has been reported 6 times, each within one second of the previous one.
 */
public class EventThresholdTracker {
    private static final String TAG = "EventThresholdTracker";

    private final Runnable action;
    private int eventCount;
    private long lastEventTime;

    public EventThresholdTracker(Runnable action) {
        this.action = action;
    }

    public void onEvent() {
        final long currentTime = System.currentTimeMillis();

        // This is to set an initial value to be used to calculate the time elapsed.
        // Without it, the first event would compare (current - 0), which exceeds 1000 and resets the event count
        if (lastEventTime == 0) {
            lastEventTime = currentTime;
        }

        // A gap of exactly 1000 ms still counts as consecutive.
        if (currentTime - lastEventTime <= 1000L) {
            eventCount++;
            Logger.debug(TAG, "onEvent: " + eventCount + "/" + 6);
        } else {
            Logger.debug(TAG, "onEvent: timeout exceeded, resetting action count");
            // A late event resets the count to zero rather than one, so that event plus six quick
            // ones, seven in total, are needed to fire.
            eventCount = 0;
        }

        // The first event counts as one because its gap is zero, so six events joined by five gaps
        // are enough.
        if (eventCount >= 6) {
            Logger.debug(TAG, "onEvent: dispatching reveal call");
            action.run();
            // Resetting after firing means a seventh quick event starts a new count instead of
            // firing again.
            eventCount = 0;
        }

        lastEventTime = currentTime;
    }
}
