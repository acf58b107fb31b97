/*
 * Starts the Intent carried in its "INTENT" extra, then closes itself straight away, so it acts
 * only as a pass-through launcher.
 */
package com.ralrilin.commons;

import android.content.Intent;
import android.os.Bundle;

import io.selvarex.commons.BaseActivity;

import app.logging2.Logger;

/**
 * Receives an Intent as an extra, launches it, and finishes the activity.
 */
public class IntentLauncherActivity extends BaseActivity {


    @Override
    protected String getLogTag() {
        return "IntentLauncherActivity";
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        Intent forwardIntent = getIntent().getParcelableExtra("INTENT" );
        startActivity( forwardIntent );
        // Finishing right after startActivity keeps this activity from staying on screen or in the
        // back stack behind the launched one.
        finish();
        Logger.debug ("IntentLauncherActivity", "onCreate: launched" );
    }

}
