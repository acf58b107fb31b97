/*
 * Settings row that opens the sound settings screen, with no fixed description. launch starts it
 * from any Context. launchForResult requires an Activity; it copies the caller's extras into the
 * intent and starts it with request code 501, and it only logs when given another kind of Context.
 */
package com.ralrilin.settings.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrilin.shoonyasettings.activities.SoundSettingsActivity;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

public class SoundSettingItem extends SettingItem {
    public SoundSettingItem(Context context) {
        super(context.getString(R.string.sound),
                null,
                R.drawable.ic_volume_up);
    }

    /**
     * Both launch paths use this target.
     */
    private final Class<SoundSettingsActivity> settingsActivity = SoundSettingsActivity.class;

    @Override
    public void launch(Context context) {
        Intent intent = new Intent(context, settingsActivity);
        context.startActivity(intent);
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        // A non-Activity context cannot start an activity for a result, so the call ends here.
        if (!isActivityContext(context)) {
            Logger.debug("SoundSettingItem", "launchSettingsIntent: activityContext is not instance of Activity");
            return;
        }
        Intent intent = new Intent(context, settingsActivity);
        intent.putExtras(extras);

        ((Activity) context).startActivityForResult(intent, 501);
    }
}
