/*
 * Reads and writes the system auto-rotate setting and reports whether the device has an
 * accelerometer.
 */
package com.ralrilin.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ralrilin.elrarex.utils.PersistDeviceSettings;

import app.logging2.Logger;

public class AutoRotation {
    public static boolean isAutoRotationEnabled(Context context) {
        try {
            // Only the stored value 1 counts as enabled; if the setting does not exist, the
            // exception is logged and false is returned.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Logger.debugWithThrowable("Accelerometer", "isRotationEnabled", e);
            return false;
        }
    }

    public static boolean hasAccelerometer(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }

    public static void setAutoRotation(Context ctx, boolean rotate){
         Settings.System.putInt(ctx.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION,
                                rotate ? 1 : 0);

        // Runs after the setting is written, on every call, whether or not the value changed.
        PersistDeviceSettings.INSTANCE.persistRotationSettings(ctx);
    }
}
