/*
 * Controls Bluetooth for the app: switching the adapter on and off, opening its settings screen,
 * reporting adapter and profile state, and connecting a device over A2DP. Connecting goes through
 * an A2DP profile proxy cached in a static field. The first connect obtains the proxy
 * asynchronously from the adapter, and later connects reuse it. Disabling Bluetooth closes and
 * clears the proxy. The connect call reaches the proxy's connect method by reflection.
 */
package com.ralrilin.wifi;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothHelper {
    /**
     * Cached proxy shared by all methods; set by connectToDevice and cleared by
     * setBluetoothEnabled(false).
     */
    private static BluetoothA2dp a2dpProxy;

    public static void connectToBluetoothDevice(Context context, final BluetoothDevice device) {

        if (a2dpProxy == null) {
            // getProfileProxy answers later through the listener, so this method returns before
            // any connection attempt, and the result of connectToDevice is dropped.
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    connectToDevice(context, (BluetoothA2dp) proxy, device);
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    Logger.debug("Bluetooth", "connectToBluetoothDevice: BluetoothProfile Proxy disconnected");
                }
            }, BluetoothProfile.A2DP);
        } else {
            connectToDevice(context, a2dpProxy, device);
        }
    }

    public static boolean connectToDevice(Context context, BluetoothA2dp a2dp, BluetoothDevice device) {
        boolean connected = false;
        if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Only the first proxy is kept; after that the a2dp argument is ignored and the cached
            // proxy is used.
            if (a2dpProxy == null) {
                a2dpProxy = a2dp;
            }
            try {
                // Any failure, including a missing method or a call that throws, is logged, a
                // toast naming the device is shown, and false is returned.
                connected = invokeDeviceMethod(a2dpProxy.getClass(), "connect", device);
            } catch (Throwable e) {
                Logger.error("Bluetooth", String.format("connectToDevice: Error connecting %s: %s", device.getName(), e.getMessage()));
                DpcBaseUtils.showToast(String.format("Error Occurred, can't connect to %s", device.getName()), context);
            }
        } else {
            Logger.debug("Bluetooth", "connectToDevice: Android version doesn't support operation");
        }
        return connected;
    }

    public static boolean invokeDeviceMethod(Class<?> cls, String method, BluetoothDevice device) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (a2dpProxy != null) {
            // getDeclaredMethod finds only methods declared by cls itself, not inherited ones, and
            // the method is invoked on the cached proxy rather than on an object of cls.
            Method declaredMethod = cls.getDeclaredMethod(method, new Class[]{BluetoothDevice.class});
            declaredMethod.setAccessible(true);
            return (Boolean) declaredMethod.invoke(a2dpProxy, new Object[]{device});
        }
        return false;
    }

    public static boolean isBluetoothProfileConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } else {
            return false;
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    public static boolean isBluetoothAvailable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void openBluetoothSettings(Context ctx) {
        IntentLauncher.openSettingsAction(Settings.ACTION_BLUETOOTH_SETTINGS, ctx);
    }

    public static boolean setBluetoothEnabled(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (enable) {
                return bluetoothAdapter.enable();
            } else {
                // Closing and clearing the proxy first makes the next connect request a fresh one.
                // The return value is the adapter's result for the request, or false when there is
                // no adapter.
                if (a2dpProxy != null) {
                    bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
                }
                a2dpProxy = null;
                return bluetoothAdapter.disable();
            }
        }
        return false;
    }

}
