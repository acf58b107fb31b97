/*
 * Lets any activity be closed from elsewhere in the process through a local broadcast that names
 * its exact class. finishActivities sends one broadcast per class carrying the fully qualified
 * name. A subclass instance acts on it only after calling registerFinishReceiver, and only when
 * its runtime class name matches. The receiver is unregistered in onDestroy.
 */
package com.ralrilin.commons;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.BaseActivity;
import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

import com.ralrilin.lazy.AdminChecker;

/**
 * Supports finishing an Activity by broadcasting a finish intent.
 * The receiver is registered by calling registerFinishReceiver().
 */
public abstract class FinishableActivity extends BaseActivity {

    /**
     * Created on the first registerFinishReceiver call and reused by later calls.
     */
    private FinishReceiver finishReceiver;

    /**
     * Uses LocalBroadcastManager, so only receivers in this process hear it. Matching is by exact
     * runtime class name, so naming a superclass does not finish its subclasses.
     */
    public static void finishActivities(Context context, Class ...activityClasses) {
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        for (Class<?> cls : activityClasses) {
            Intent finishIntent = new Intent("FINISH_ACTIVITY");
            String activityName = cls.getName();
            finishIntent.putExtra("ACTIVITY_NAME", activityName);
            mgr.sendBroadcast(finishIntent);
            Logger.debug("BroadcastFinishableActivity", "finishActivities: sent broadcast for " + activityName);
        }
    }

    protected void registerFinishReceiver() {
        if (finishReceiver == null) {
            finishReceiver = new FinishReceiver(this);
        }
        finishReceiver.registerLocal();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when registerFinishReceiver was never called, because no receiver exists to
        // remove.
        if (finishReceiver != null) {
            finishReceiver.unregisterLocal();
        }
    }

    private class FinishReceiver extends BaseReceiver {

        public FinishReceiver(Context c) {
            super(c);
        }

        @Override
        protected IntentFilter getIntentFilter() {
            return new IntentFilter("FINISH_ACTIVITY");
        }

        @Override
        protected void onPreReceive(Context context, Intent i) {

            String activityName = i.getStringExtra("ACTIVITY_NAME");

            // A broadcast without a name is ignored instead of matching any activity.
            if (TextUtils.isEmpty(activityName)) {
                return;
            }

            if (FinishableActivity.this.getClass().getName().equals(activityName)) {
                String tag = AdminChecker.getStaticTag(FinishableActivity.this);
                // Falls back to a fixed tag when AdminChecker gives none, so the log call always
                // has a tag.
                if (tag == null) {
                    tag = "UntaggedActivity";
                }
                Logger.debug(tag, "received finish broadcast");
                // Catching Throwable keeps a failure inside finish() in the log instead of letting
                // it escape the receiver.
                try {
                    FinishableActivity.this.finish();
                } catch (Throwable t) {
                    Logger.errorWithThrowable("BroadcastFinishableActivity", "while finishing", t);
                }
            }
        }
    }
}
