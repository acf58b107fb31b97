/*
 * Stand-in for the Lenovo CSDK device-control manager (android.app.csdk.CSDKManager), which exists
 * only in the firmware of Lenovo devices. Its licence check stays in force: no licence key is ever
 * accepted, so isLicenseKeyEnabled is false, activateLicense answers with a failed LICENSE_STATUS broadcast,
 * and every licensed call throws SecurityException.
 */
package android.app.csdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CSDKManager {
    public static final String ACTION_LICENSE_STATUS = "lenovo.csdk.intent.action.LICENSE_STATUS";

    private final Context context;

    public CSDKManager(Context context) {
        this.context = context;
    }

    public boolean isLicenseKeyEnabled(String licenseKey) {
        return false;
    }

    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra("error_code", 1);
        status.putExtra("error_desc", "licence refused");
        context.sendBroadcast(status);
    }

    private void checkLicense() {
        throw new SecurityException("CSDK licence is not activated");
    }

    public void setAppOpsPermissions(boolean allow) {
        checkLicense();
    }

    public void enableSystemAutoUpdate(boolean enable) {
        checkLicense();
    }

    public boolean shutdownDevice() {
        checkLicense();
        return false;
    }

    public void setBootTime(boolean enabled, int hour, int minute, int repeat, long time) {
        checkLicense();
    }

    public void setShutDownTime(boolean enabled, int hour, int minute, int repeat, long time) {
        checkLicense();
    }

    public boolean setCustomLogo(String path) {
        checkLicense();
        return false;
    }

    public boolean setCustomBootAnim(String path) {
        checkLicense();
        return false;
    }

    public boolean setCustomShutAnim(String path) {
        checkLicense();
        return false;
    }

    public void setCustomHardRst(boolean enabled) {
        checkLicense();
    }

    public boolean isCustomHardRst() {
        checkLicense();
        return false;
    }

    public void setCustomCharge(boolean enabled) {
        checkLicense();
    }

    public boolean isCustomCharge() {
        checkLicense();
        return false;
    }

    public boolean requestKeyControl(int keyCode) {
        checkLicense();
        return false;
    }

    public boolean releaseKeyControl() {
        checkLicense();
        return false;
    }

    public void hideTaskBar(boolean hide) {
        checkLicense();
    }

    public boolean hideMenuSoftKey(boolean hide) {
        checkLicense();
        return false;
    }

    public boolean hideHomeSoftKey(boolean hide) {
        checkLicense();
        return false;
    }

    public boolean hideBackSoftKey(boolean hide) {
        checkLicense();
        return false;
    }

    public void enableNotificationAccess(ComponentName component, boolean enable) {
        checkLicense();
    }
}
