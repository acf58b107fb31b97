/*
 * Reads and toggles the Bluetooth radio through the platform's default adapter; both methods treat
 * a device with no adapter as disabled and unable to change state.
 */
package io.selvarex.commons;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

import app.logging2.Logger;

public class BluetoothUtils {


    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // devices without bluetooth have no default adapter
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    public static boolean setBluetoothEnabled(boolean state) {
        // Stays false when there is no adapter or a SecurityException is thrown, so a false result
        // covers those cases and a false return from enable or disable alike.
        boolean ret = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Logger.debug("DeviceSettingsUtils", "setBluetoothState: state = " + state);
        try {
            if (btAdapter != null) {
                // The ternary picks which adapter call to make, and its boolean becomes the
                // method's result.
                ret = state ? btAdapter.enable() : btAdapter.disable();
            }
        } catch (SecurityException e) {
            Logger.errorWithThrowable("DeviceSettingsUtils", "setBluetoothState: SecurityException while trying to enable/disable bluetooth", e);
        }
        return ret;
    }
}
