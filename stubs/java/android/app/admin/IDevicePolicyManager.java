package android.app.admin;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the device-policy binder interface as Bluebird's firmware extends it: only the
 * vendor calls BlueExtendedPolicyManager makes. It replaces, for compiling, the platform's own
 * interface, which lacks them; at run time the platform's class is the one loaded, and the vendor
 * service exists only on Bluebird devices.
 */
public interface IDevicePolicyManager extends IInterface {

    /** Binder stub: hands back the service's local interface when it runs in this process. */
    abstract class Stub extends Binder implements IDevicePolicyManager {
        private static final String DESCRIPTOR = "android.app.admin.IDevicePolicyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDevicePolicyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDevicePolicyManager ? (IDevicePolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void AddBlackListWifiSSID(ComponentName admin, List<String> lstSSIDs) throws RemoteException;
    void AddWhiteListWifiSSID(ComponentName admin, List<String> lstSSIDs) throws RemoteException;
    void blockSettingsCall(ComponentName admin, boolean blocked) throws RemoteException;
    void ClearBlackListedSSID(ComponentName admin) throws RemoteException;
    void ClearWhiteListedSSID(ComponentName admin) throws RemoteException;
    void deleteAPN(ComponentName admin, String strApnIndetifyKey, int userId) throws RemoteException;
    void disableCameraAndWhitelist(ComponentName admin, boolean disabled, List<String> packages) throws RemoteException;
    void disableMicAndWhitelist(ComponentName admin, boolean disabled, boolean isWhitelistDisabled, List<String> packages) throws RemoteException;
    boolean getADBDisabled(ComponentName admin) throws RemoteException;
    List<Bundle> getApn(ComponentName admin, String strApnType) throws RemoteException;
    boolean getAutoRotationScreen(ComponentName admin) throws RemoteException;
    boolean getBBAutoTimeRequired() throws RemoteException;
    String[] getBBLockTaskPackages(ComponentName admin) throws RemoteException;
    int getBBPermissionGrantState(ComponentName admin, String callerPackage, String packageName, String permission) throws RemoteException;
    List<String> GetBlackListedWifiSSID(ComponentName admin) throws RemoteException;
    ComponentName getBluebirdOwnerComponent() throws RemoteException;
    boolean getBluetoothDisabled(ComponentName admin) throws RemoteException;
    List<String> getCameraWhitelist(ComponentName admin) throws RemoteException;
    boolean getDefaultNotification(ComponentName admin) throws RemoteException;
    boolean getDialPadTouchTones(ComponentName admin) throws RemoteException;
    int getDisplayBrightness(ComponentName admin) throws RemoteException;
    boolean getExternalCardDisabled(ComponentName admin) throws RemoteException;
    List<String> getMicWhitelist(ComponentName admin) throws RemoteException;
    boolean getOtaUpgradeDisabled(ComponentName admin) throws RemoteException;
    boolean getOTGDisabled(ComponentName admin) throws RemoteException;
    boolean getScreenLockSounds(ComponentName admin) throws RemoteException;
    SystemUpdatePolicy getSystemUpdatePolicyForce() throws RemoteException;
    boolean getTouchTones(ComponentName admin) throws RemoteException;
    boolean getUSBDisabled(ComponentName admin) throws RemoteException;
    boolean getVibrationOnTouch(ComponentName admin) throws RemoteException;
    int getVolumeMedia(ComponentName admin) throws RemoteException;
    int getVolumeNotification(ComponentName admin) throws RemoteException;
    int getVolumeRing(ComponentName admin) throws RemoteException;
    int getVolumeVoiceCalls(ComponentName admin) throws RemoteException;
    List<String> GetWhiteListedWifiSSID(ComponentName admin) throws RemoteException;
    boolean getWiFiDisabled(ComponentName admin) throws RemoteException;
    int installApplicationSilently(ComponentName admin, String appName, int userId) throws RemoteException;
    boolean isApnExists(ComponentName admin, String strApnName) throws RemoteException;
    boolean isApnPreferred(ComponentName admin, String strApnName) throws RemoteException;
    boolean isBBApplicationHidden(ComponentName admin, String packageName) throws RemoteException;
    boolean isBBLockTaskPermitted(String pkg) throws RemoteException;
    boolean isBlockedSettingsCall(ComponentName admin) throws RemoteException;
    void RemoveWifiSSID(ComponentName admin, String wifiSSID) throws RemoteException;
    void reset(ComponentName admin, int userId) throws RemoteException;
    boolean resetBBPassword(String password, int flags) throws RemoteException;
    int setAPNAdded(ComponentName admin, Bundle bundle) throws RemoteException;
    int setAPNAddedAndSetPreferred(ComponentName admin, Bundle bundle, boolean preferred) throws RemoteException;
    void setAutoRotationScreen(ComponentName admin, boolean enable) throws RemoteException;
    boolean setBBApplicationHidden(ComponentName admin, String packageName, boolean hidden) throws RemoteException;
    void setBBAutoTimeRequired(ComponentName admin, boolean required) throws RemoteException;
    void setBBGlobalSetting(ComponentName admin, String setting, String value) throws RemoteException;
    void setBBLockTaskPackages(ComponentName admin, String[] packages) throws RemoteException;
    boolean setBBPermissionGrantState(ComponentName admin, String callerPackage, String packageName, String permission, int grantState) throws RemoteException;
    void setBBScreenCaptureDisabled(ComponentName admin, boolean disabled) throws RemoteException;
    void setBBSecureSetting(ComponentName admin, String setting, String value) throws RemoteException;
    boolean setBBTime(ComponentName admin, long millis) throws RemoteException;
    void setBBTimeZone(ComponentName admin, String timeZone) throws RemoteException;
    void setBBUserRestriction(ComponentName admin, String key, boolean enabled) throws RemoteException;
    void setBluetoothDisabled(ComponentName admin, boolean disabled) throws RemoteException;
    void setBluetoothEnabled(ComponentName admin, boolean enabled) throws RemoteException;
    void setCustomKioskLauncherWithBundle(ComponentName admin, String launcherPackage, List<String> secondLauncherPackages, List<String> lstPermission, String strAllowNetowrk, String strEnableWiFi, Bundle bundle, int userId) throws RemoteException;
    void setDataRoaming(ComponentName admin, boolean enabled) throws RemoteException;
    void setDataRoamingWithPhoneId(ComponentName admin, int phoneId, boolean enabled) throws RemoteException;
    boolean setDate(ComponentName admin, int year, int month, int day) throws RemoteException;
    void setDateFormat(ComponentName admin, String format) throws RemoteException;
    void setDefaultLauncher(ComponentName admin, String packageName) throws RemoteException;
    void setDefaultLauncherBBLegacy(ComponentName admin, String launcherPackage, List<String> secondLauncherPackages) throws RemoteException;
    void setDefaultNotification(ComponentName admin, boolean activated) throws RemoteException;
    void setDialPadTouchTones(ComponentName admin, boolean activated) throws RemoteException;
    void setDisplayBrightness(ComponentName admin, int brightness) throws RemoteException;
    void setExternalCardDisabled(ComponentName admin, boolean disabled, int userId) throws RemoteException;
    void setFastbootModeDisabled(ComponentName admin, boolean disabled) throws RemoteException;
    void setFloatingClip(ComponentName admin, boolean enabled) throws RemoteException;
    void setOtaUpgradeDisabled(ComponentName admin, boolean disabled) throws RemoteException;
    void setOTGDisabled(ComponentName admin, boolean disabled, int userId) throws RemoteException;
    void setPointerSpeed(ComponentName admin, int speed) throws RemoteException;
    void setRecoveryModeDisabled(ComponentName admin, boolean disabled) throws RemoteException;
    void setScreenLockSounds(ComponentName admin, boolean disabled) throws RemoteException;
    boolean setStatusBarPartialDisabled(ComponentName admin, boolean disabled, boolean protedted) throws RemoteException;
    void setSystemUpdatePolicyForce(SystemUpdatePolicy policy) throws RemoteException;
    boolean setTimeBBLegacy(ComponentName admin, int hourOfDay, int minute) throws RemoteException;
    void setTimeFormat(ComponentName admin, String format) throws RemoteException;
    void setTouchTones(ComponentName admin, boolean activated) throws RemoteException;
    void setTouchType(ComponentName admin, int touchType) throws RemoteException;
    void setUSBDisabled(ComponentName admin, boolean disabled, int userId) throws RemoteException;
    void setVibrationOnTouch(ComponentName admin, boolean activated) throws RemoteException;
    void setVolumeMedia(ComponentName admin, int enabled) throws RemoteException;
    void setVolumeNotification(ComponentName admin, int enabled) throws RemoteException;
    void setVolumeRing(ComponentName admin, int enabled) throws RemoteException;
    void setVolumeRingAndNotification(ComponentName admin, int enabled) throws RemoteException;
    void setVolumeVoiceCalls(ComponentName admin, int enabled) throws RemoteException;
    void setWiFiDisabled(ComponentName admin, boolean disabled, int userId) throws RemoteException;
    void startSystemUpdateExternalNetwork(ComponentName admin, String id) throws RemoteException;
    void startSystemUpdateInternal(ComponentName admin, String path) throws RemoteException;
    void startSystemUpdateNetwork(ComponentName admin) throws RemoteException;
    void stopSystemUpdateNetwork(ComponentName admin) throws RemoteException;
    void uninstallApplication(ComponentName admin, String packageName, int userId) throws RemoteException;
}
