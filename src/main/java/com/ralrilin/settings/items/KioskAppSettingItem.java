/*
 * Settings row that opens the kiosk-app selection screen. launch starts it from any Context.
 * launchForResult needs an Activity so the result can come back; it copies the caller's extras
 * into the intent and starts it with request code 501, or logs and returns when the Context is not
 * an Activity.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrilin.shoonyasettings.activities.KioskAppSelectionActivity;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class KioskAppSettingItem extends SettingItem {
    public KioskAppSettingItem(Context context) {
        super(context.getString(R.string.kiosk_app),
                context.getString(R.string.kiosk_app_selection_desc),
                R.drawable.ic_screen_lock_landscape);
    }

    /**
     * Target for both launch methods.
     */
    private final Class<KioskAppSelectionActivity> settingsActivity = KioskAppSelectionActivity.class;

    @Override
    public void launch(Context context) {
        Intent intent = new Intent(context, settingsActivity);
        context.startActivity(intent);
    }

    @Override
    public void launchForResult(Context context, Bundle launchExtras) {
        // The cast below would fail for a non-Activity Context, so that case is logged and
        // skipped.
        if (!isActivityContext(context)) {
            Logger.debug("KioskAppSelectionSettingItem", "launchSettingsIntent: activityContext is not instance of Activity");
            return;
        }
        Intent intent = new Intent(context, settingsActivity);
        intent.putExtras(launchExtras);

        ((Activity) context).startActivityForResult(intent, 501);
    }
}
