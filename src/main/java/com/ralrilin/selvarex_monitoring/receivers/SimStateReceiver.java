/*
 * Receives SIM state changes through a single static IntentFilter. It passes the LOADED, READY and
 * ABSENT states to MobileDataUtil, and re-initializes the MobileDataUtil logger only while a SIM
 * is present.
 */
package com.ralrilin.selvarex_monitoring.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrilin.elrarex.utils.MobileDataUtil;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

public class SimStateReceiver extends BaseReceiver {
    /**
     * Static and shared by every instance. The static block adds the one action before any
     * instance exists.
     */
    private static final IntentFilter simStateFilter = new IntentFilter();
    static {
        simStateFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
    }

    public SimStateReceiver(Context context) {
        super(context);

        Logger.debug("SimChangeReceiver", "SimStateReceiver: start: registered receiver");
    }

    @Override
    public IntentFilter getIntentFilter() {
        return simStateFilter;
    }

    @Override
    public void onReceiveInBackground(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!"android.intent.action.SIM_STATE_CHANGED".equals(action)) {
            return;
        }
        String state = intent.getExtras().getString("ss");
        Logger.debug("SimChangeReceiver", "onReceiveIntentBackground: SIM Action : "
                + intent.getAction() + " / State : " + state);

        // Any other state value is ignored, as is a missing ss extra, because getString then
        // yields null.
        if ("LOADED".equals(state) ||
                "READY".equals(state) ||
                "ABSENT".equals(state)
        ) {
            MobileDataUtil.onSimStateChanged(context);

            // ABSENT still notifies MobileDataUtil but skips the logger set-up, which runs only
            // for LOADED or READY.
            if (!"ABSENT".equals(state)) {
                MobileDataUtil.initLogger(context);
            }
        }
    }
}
