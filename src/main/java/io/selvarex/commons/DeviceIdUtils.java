/*
 * Gathers hardware identifiers into a DeviceId: one cellular identifier per SIM slot, plus a
 * serial number. collectDeviceId asks SubscriptionManager how many subscriptions can be active and
 * queries slot 0 and slot 1 through getCellularId. On older platforms it makes a single query with
 * no slot. getCellularId chooses the telephony API by platform level and turns a SecurityException
 * into null. getSerialNumber falls back to platform fields when SerialNumberUtils returns nothing.
 */
package io.selvarex.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.logging2.Logger;

import com.ralrilin.autoprovision.models.DeviceId;

public class DeviceIdUtils {

    @SuppressLint("HardwareIds")
    private static String getCellularId(TelephonyManager tm, int simSlot) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A slot of -1 selects the overloads without a slot index, which use the default
                // slot.
                String imei = simSlot == -1 ? tm.getImei() : tm.getImei(simSlot);
                if (imei == null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    // imei returned null and phone type is CDMA so try to get meid instead
                    imei = simSlot == -1 ? tm.getMeid() : tm.getMeid(simSlot);
                }
                return imei;
            } else {
                return simSlot == -1 ? tm.getDeviceId() : tm.getDeviceId(simSlot);
            }
        } catch (SecurityException e) {
            Logger.error("DeviceIdUtils", "getCellularId: " + e);
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static DeviceId collectDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceId deviceId = new DeviceId();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // This is the maximum number of subscriptions the device supports, not the number of
            // inserted SIMs; at most the first two slots are read.
            int simCount = subscriptionManager.getActiveSubscriptionInfoCountMax();

            if (simCount > 0) {
                deviceId.cellularId1 = getCellularId(tm, 0);
            }

            if (simCount > 1) {
                deviceId.cellularId2 = getCellularId(tm, 1);
            }
        } else {
            // Below API 22 there is no per-slot count, so only cellularId1 is filled and
            // cellularId2 stays unset.
            deviceId.cellularId1 = getCellularId(tm, -1);
        }

        deviceId.serialNumber = getSerialNumber();
        return deviceId;
    }


    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        String serialNumber = SerialNumberUtils.getSerialNumber();

        // The fallback runs for both null and an empty string; from API 27 the Build.getSerial()
        // method is used instead of the Build.SERIAL field.
        if (TextUtils.isEmpty(serialNumber)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
        }

        return serialNumber;
    }
}
