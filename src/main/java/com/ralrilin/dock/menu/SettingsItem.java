/*
 * Dock entry that opens the settings MainActivity with the EnableCountDownExit extra set to true.
 */
package com.ralrilin.dock.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrilin.shoonyasettings.activities.MainActivity;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class SettingsItem extends DockItem {
    private final Context context;
    public SettingsItem(Context context) {
        super(R.string.settings, R.drawable.ic_settings);
        // Only the application context is held. Because it is not an activity context, starting an
        // activity from it requires the FLAG_ACTIVITY_NEW_TASK set in perform.
        this.context = context.getApplicationContext();
    }

    @Override
    public void perform() {
        Logger.debug("SettingsItem", "settings");
        Bundle bundle = new Bundle();
        bundle.putBoolean("EnableCountDownExit", true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
