/*
 * Toggle row for Bluetooth. Its description reports whether a profile is connected, and isActive
 * and setActive read and switch the adapter through BluetoothHelper. The row is available only
 * when Bluetooth exists and policy allows it. Tapping opens either the system Bluetooth settings
 * or the in-app BluetoothActivity, depending on platform level and policy.
 */
package com.ralrilin.settings.items;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.ralrilin.wifi.BluetoothHelper;
import com.ralrilin.elrarex.utils.PolicyUtils;
import com.ralrilin.shoonyasettings.activities.BluetoothActivity;

import io.selvarex.elrarex.R;

public class BluetoothSettingItem extends ToggleSettingItem {

    private Context context;

    public BluetoothSettingItem(Context context) {
        super(context.getString(R.string.bluetooth), null, R.drawable.ic_bluetooth);
        this.context = context;
    }

    @Override
    public String getDescription() {
        return BluetoothHelper.isBluetoothProfileConnected() ?
                context.getString(R.string.connected) :
                context.getString(R.string.not_connected);
    }

    @Override
    public boolean isAvailable() {
        // Both checks must pass, so either a missing adapter or a policy block hides the row.
        return BluetoothHelper.isBluetoothAvailable() &&
                PolicyUtils.isBluetoothEnabled(context);
    }

    @Override
    public void launch(Context context) {
        // Below Android P, or when policy lets the system Settings app be shown, the system
        // Bluetooth screen is used; otherwise the in-app BluetoothActivity is started.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                || PolicyUtils.isAndroidSettingsVisible(context)) {
            BluetoothHelper.openBluetoothSettings(context);
            return;
        }
        context.startActivity(new Intent(context, BluetoothActivity.class));
    }

    @Override
    public void launchForResult(Context context, Bundle extras) {
        // Unlike launch, this always opens the in-app screen, and it does not pass the extras
        // along.
        context.startActivity(new Intent(context, BluetoothActivity.class));
    }

    @Override
    public boolean isActive() {
        return BluetoothHelper.isBluetoothEnabled();
    }

    @Override
    public void setActive(boolean active) {
        BluetoothHelper.setBluetoothEnabled(active);
    }
}
