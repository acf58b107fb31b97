/*
 * Detects one USB keyboard by two fixed IDs and, on Android 5.0 and later, by its manufacturer and
 * product names. hasProvisioningKeyboardAttached scans the devices currently connected.
 * onPreReceive inspects the device carried by a USB intent, logs a match, and hands every such
 * device to KnoxUtils for whitelisting when KnoxUtils reports support.
 */
package com.ralrilin.selvarex_monitoring.receivers;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;

import com.elrarex.knox.KnoxUtils;

import io.selvarex.commons.BaseReceiver;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.util.Map;

public class USBDeviceReceiver extends BaseReceiver {

    /**
     * Returns true at the first matching device. Returns false when the UsbManager is missing,
     * when getDeviceList throws a NullPointerException, or when no device matches.
     */
    public static boolean hasProvisioningKeyboardAttached(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            Logger.debug("USBDeviceReceiver", "hasAcmeKeyboardAttached: failed to access UsbManager");
            return false;
        }
        Map<String, UsbDevice> deviceList = null;
        try {
            deviceList = manager.getDeviceList();
        } catch (NullPointerException e) {
            LoggerKt.logFailureThrowable("hasAcmeKeyboardAttached : " + e.getMessage(),
                    e, FailureEvents.handledRuntimeExceptionFailure(
                            "USBDeviceReceiver", "Device Monitoring", "Acme Keyboard"));
            return false;
        }
        for (UsbDevice device : deviceList.values()) {
            if (isAcmeKeyboard(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both IDs must match first. Before Lollipop the name getters do not exist, so the IDs alone
     * decide and the detection is logged here. From Lollipop on, a device with matching IDs but
     * other names returns false.
     */
    private static boolean isAcmeKeyboard(UsbDevice device) {
        if (device.getProductId() == 0x8036
                && device.getVendorId() == 0x2341) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //USB Manufacturer/product name API not supported for Android < 5.0
                onAcmeKeyboardDetected();
                return true;
            }
            if ("Arduino LLC".equals(device.getManufacturerName())
                    && "Arduino Leonardo".equals(device.getProductName())) {
                return true;
            }
        }
        return false;
    }

    private static void onAcmeKeyboardDetected() {
        Logger.debug("USBDeviceReceiver", "onAcmeKeyboardDetected");
    }

    @Override
    protected void onPreReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Missing extras, or a missing device, end the method early, which also skips the Knox
        // whitelisting.
        if (extras == null) {
            Logger.debug("USBDeviceReceiver", "onReceiveIntent: no extras");
            return;
        }
        UsbDevice device = (UsbDevice) extras.get(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            Logger.debug("USBDeviceReceiver", "onReceiveIntent: no device in extras");
            return;
        }

        if (isAcmeKeyboard(device)) {
            onAcmeKeyboardDetected();
        }

        // Runs for every device in the intent, not only the matching keyboard.
        if (KnoxUtils.isKnoxSupported()) {
            KnoxUtils.whitelistUsbDeviceForExemptPackages(context, device);
        }
    }

}
