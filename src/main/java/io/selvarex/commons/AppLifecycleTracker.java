/*
 * Records activity starts and stops on one static stack of tags shared by every caller: a start
 * pushes the tag, a stop pops the newest one, and each change logs the new stack depth.
 */
package io.selvarex.commons;

import app.logging2.Logger;

import java.util.Stack;

public class AppLifecycleTracker {

    private final static Stack<String> activityStack = new Stack<>();

    public static void notifyActivityStart(String tag) {
        activityStack.push(tag);
        Logger.debug("AppLifecycleTracker", "notifyActivityStart: " + tag + " started | [ stack size = " + activityStack.size() + " ]");
    }

    public static void notifyActivityStop() {
        if (activityStack.isEmpty()) {
            Logger.debug("AppLifecycleTracker", "notifyActivityStop: stack is empty!");
            return;
        }
        // Removes the newest tag, whichever activity is the one stopping.
        String tag = activityStack.pop();
        Logger.debug("AppLifecycleTracker", "notifyActivityStop: " + tag + " stopped | [ stack size = " + activityStack.size() + " ]");
    }
}
