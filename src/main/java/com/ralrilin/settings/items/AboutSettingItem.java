/*
 * Settings row that opens the about-device screen, with a fixed title, description and icon taken
 * from resources. launch starts the screen from any Context. launchForResult needs an Activity so
 * a result can come back, and it copies the caller's extras into the intent and starts it with
 * request code 501.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrilin.shoonyasettings.activities.AboutActivity;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class AboutSettingItem extends SettingItem {
    public AboutSettingItem(Context context) {
        super(context.getString(R.string.about),
                context.getString(R.string.details_about_this_device),
                R.drawable.ic_info_outline);
    }

    /**
     * Target screen for both launch paths, so changing it here redirects each of them.
     */
    private final Class<AboutActivity> settingsActivity = AboutActivity.class;

    @Override
    public void launch(Context context) {
        Intent intent = new Intent(context, settingsActivity);
        context.startActivity(intent);
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        // startActivityForResult exists only on Activity, so a non-Activity context is logged and
        // ignored rather than cast.
        if (!isActivityContext(context)) {
            Logger.debug("AboutSettingsItem", "launchSettingsIntent: activityContext is not instance of Activity");
            return;
        }
        Intent intent = new Intent(context, settingsActivity);
        intent.putExtras(extras);

        ((Activity) context).startActivityForResult(intent, 501);
    }
}
