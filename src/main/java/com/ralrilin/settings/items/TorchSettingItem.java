/*
 * Toggle row for the camera flashlight. The row is available only on Android M or later with flash
 * hardware, checked once at construction. The description, isActive and setActive all guard on the
 * same M check, so older platforms report off and ignore writes. Tapping does nothing beyond the
 * toggle.
 */
package com.ralrilin.settings.items;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ralrilin.wifi.FlashlightController;

import io.selvarex.elrarex.R;

public class TorchSettingItem extends ToggleSettingItem {

    private final Context context;
    private final boolean supported;

    public TorchSettingItem(Context context) {
        super(context.getString(R.string.torch), null, R.drawable.ic_flash_on);
        this.context = context;
        // Fixed for the item's lifetime. On API 22, for example, this is false before
        // FlashlightController is asked, because && short-circuits.
        supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && FlashlightController.hasFlash(context);
    }

    @Override
    public String getDescription() {
        // Keeps pre-M devices from calling into FlashlightController, so they always read off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.getString(R.string.off);
        }
        return FlashlightController.isTorchOn(context) ?
                context.getString(R.string.on) :
                context.getString(R.string.off);
    }

    @Override
    public boolean isAvailable() {
        return supported;
    }

    @Override
    public void launch(Context context) {

    }

    @Override
    public void launchForResult(Context context, Bundle extras) {

    }

    @Override
    public boolean isActive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                FlashlightController.isTorchOn(context);
    }

    @Override
    public void setActive(boolean active) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FlashlightController.setTorch(context, active);
        }
    }

}
