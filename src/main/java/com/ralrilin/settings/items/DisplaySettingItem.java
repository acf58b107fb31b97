/*
 * Settings row that opens the display settings screen, with no fixed description. launch starts it
 * from any Context. launchForResult, which needs an Activity to receive a result, passes the
 * caller's extras through with request code 501.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrilin.shoonyasettings.activities.DisplaySettingsActivity;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class DisplaySettingItem extends SettingItem {
    public DisplaySettingItem(Context context) {
        super(context.getString(R.string.display),
                null,
                R.drawable.ic_baseline_display);
    }

    /**
     * Target for both launch methods.
     */
    private final Class<DisplaySettingsActivity> settingsActivity = DisplaySettingsActivity.class;

    @Override
    public void launch(Context context) {
        Intent intent = new Intent(context, settingsActivity);
        context.startActivity(intent);
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        // Without an Activity there is no startActivityForResult, so the call is logged and
        // dropped.
        if(!isActivityContext(context)) {
            Logger.debug("DisplaySettingItem", "launchSettingsIntent: activityContext is not instance of Activity");
            return;
        }
        Intent intent = new Intent(context, settingsActivity);
        intent.putExtras(extras);

        ((Activity)context).startActivityForResult(intent, 501);
    }
}
