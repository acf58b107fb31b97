/*
 * Relays the system's date-changed broadcast to subscribed callbacks, each posted onto its own
 * Handler. A shared instance comes from getInstance. Subscribing the first target registers a
 * BaseReceiver whose onPreReceive accepts only ACTION_DATE_CHANGED and then calls
 * dispatchNotification. The targets list is locked on its own monitor in both subscribe and
 * dispatch. Duplicates are found with contains, and NotificationTarget does not override equals,
 * so only the same object counts as a duplicate.
 */
package io.selvarex.commons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import app.logging2.Logger;

import java.util.ArrayList;

public class DateChangeNotifier {

    private final BaseReceiver receiver;
    private static DateChangeNotifier instance;
    private final ArrayList<NotificationTarget> targets = new ArrayList<>();


    public DateChangeNotifier(Context context) {
        // The receiver is built on the application context, not on the context passed in.
        context = context.getApplicationContext();
        receiver = new BaseReceiver(context) {
            @Override
            protected IntentFilter getIntentFilter() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                return filter;
            }

            @Override
            public void onPreReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action == null) {
                    return;
                }

                if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                    Log.d("DateChangeNotifier", "changed");
                    dispatchNotification();
                }
            }
        };
    }

    private void dispatchNotification() {
        synchronized (targets) {
            Log.d("DateChangeNotifier", "dispatchNotification: " + targets.size() + " targets");
            for (NotificationTarget target : targets) {
                // Callbacks only get queued here; they run later on each target's Handler thread,
                // outside the receiver and after the lock is released.
                target.handler.post(target.callback);
            }
        }
    }

    public static DateChangeNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new DateChangeNotifier(context);
        }
        return instance;
    }

    public void subscribe(NotificationTarget target) {
        synchronized (targets) {
            // The emptiness check comes before the add, so it sees the list as it was before this
            // call and registers the receiver only on the first subscription.
            if (targets.isEmpty()) {
                receiver.register();
                Logger.debug("DateChangeNotifier", "got first subscriber, registered receiver");
            }

            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    /**
     * Pairs a callback with the Handler it is posted to; two instances are equal only when they
     * are the same object.
     */
    public static class NotificationTarget {

        private final Handler handler;
        private final Runnable callback;

        public NotificationTarget(Handler handler, Runnable callback) {
            this.callback = callback;
            this.handler = handler;
        }
    }
}
