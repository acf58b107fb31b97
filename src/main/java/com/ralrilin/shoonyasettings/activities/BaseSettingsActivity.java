package com.ralrilin.shoonyasettings.activities;

import android.os.Bundle;

import com.ralrilin.commons.FinishableActivity;

/**
 * Base of the settings app's screens: each one closes on the FINISH_ACTIVITY broadcast that names it.
 */
public abstract class BaseSettingsActivity extends FinishableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFinishReceiver();
    }
}
