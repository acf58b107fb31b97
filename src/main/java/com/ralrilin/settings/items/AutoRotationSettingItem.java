/*
 * Toggle row for screen auto-rotation whose state lives in the system, not in this object. The
 * description and isActive query AutoRotation on each call, and setActive writes straight through.
 * Tapping the row launches nothing, since both launch methods are empty.
 */
package com.ralrilin.settings.items;

import android.content.Context;
import android.os.Bundle;

import com.ralrilin.wifi.AutoRotation;

import io.selvarex.elrarex.R;

public class AutoRotationSettingItem extends ToggleSettingItem {
    private final Context context;
    public AutoRotationSettingItem(Context context) {
        // The description is null here because getDescription is overridden to report on or off
        // live.
        super(context.getString(R.string.autorotation),
                null,
                R.drawable.ic_crop_rotate);
        // Kept so the getters can read the current rotation setting each time they are called.
        this.context = context;
    }

    @Override
    public String getDescription() {
        return AutoRotation.isAutoRotationEnabled(context) ?
                context.getString(R.string.on) :
                context.getString(R.string.off);
    }

    @Override
    public void launch(Context context) {

    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }

    @Override
    public boolean isActive() {
        return AutoRotation.isAutoRotationEnabled(context);
    }

    @Override
    public void setActive(boolean active) {
        AutoRotation.setAutoRotation(context, active);
    }
}
