/*
 * Listens for two custom broadcast actions reporting that an accessibility service was enabled or
 * disabled. It stores the matching true or false under
 * isAccessibilityRemoteControlSupportedFeatureFlag in the featureFlagPrefs store, then asks
 * FeatureFlagsManager to push the flags to the cloud. The intent is checked on the receiving
 * thread. The preference write and the sync run together on the default executor, with the write
 * first.
 */
package com.ralrilin.elrarex.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ralrilin.elrarex.featureflags.FeatureFlagsManager;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

// Receives accessibility service events to switch between enabling and disabling the settings remote setting
public class RemoteAccessibilityChangedReceiver extends BaseReceiver {

    public static final String TAG = "RemoteAccessibilityChangedReceiver";

    public static final String ACCESSIBILITY_ENABLED = "io.esper.remoteviewer.ACCESSIBILITY_ENABLED";
    public static final String ACCESSIBILITY_DISABLED = "io.esper.remoteviewer.ACCESSIBILITY_DISABLED";

    private static final IntentFilter accessibilityFilter = new IntentFilter();

    static {
        accessibilityFilter.addAction(ACCESSIBILITY_ENABLED);
        accessibilityFilter.addAction(ACCESSIBILITY_DISABLED);
    }

    public RemoteAccessibilityChangedReceiver(Context context) {
        super(context);
    }

    @Override
    public IntentFilter getIntentFilter() {
        return accessibilityFilter;
    }

    @Override
    protected void onPreReceive(Context context, Intent intent) {
        // A null intent or an empty action returns before anything is scheduled. This also keeps
        // the string switch below from being given a null action, which would throw.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Logger.debug(TAG, "onReceiveIntent: Either intent is null or intent action is empty");
            return;
        }

        Logger.debug(TAG, "onReceiveIntent: " + intent.getAction());

        ExecutorUtils.runDefault(() -> {
            // update the shared preference value
            SharedDataWrapper.Editor featureFlagPref = PrefsHelper.getPreferences(context, "featureFlagPrefs", Context.MODE_PRIVATE).edit();

            // The filter admits only these two actions, so there is no default branch. The cloud
            // sync runs after the switch in either case.
            switch (intent.getAction()) {
                case ACCESSIBILITY_ENABLED:
                    featureFlagPref.putBoolean("isAccessibilityRemoteControlSupportedFeatureFlag", true);
                    break;
                case ACCESSIBILITY_DISABLED:
                    featureFlagPref.putBoolean("isAccessibilityRemoteControlSupportedFeatureFlag", false);
                    break;
            }

            // sync the feature flags
            FeatureFlagsManager.Companion.getInstance(context).updateFeatureFlagsToCloud();
        });
    }
}
