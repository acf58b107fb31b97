/*
 * Wraps the device policy system service's binder interface in a client-side manager for an admin
 * app: most public methods forward their arguments, usually led by the admin ComponentName, to the
 * IDevicePolicyManager method of the same or a related name. Instances come only from create,
 * which looks the service up through ServiceManager and returns null if none is registered, so
 * each instance holds one final binder reference for its whole life. The only other state is the
 * Context, which is read only for this app's package name in the permission grant methods. A
 * RemoteException is logged and turned into a fallback value (false, null, -1, 0 or an empty
 * array, depending on the return type), while any other exception thrown by the binder call
 * reaches the caller. Nothing here enforces an order of calls, and no results are cached, so every
 * getter makes a fresh binder call.
 */
package com.veldazo.admin;

import android.app.admin.IDevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;

import java.util.List;

public class BlueExtendedPolicyManager
{
    public static final int USES_POLICY_BLUEBIRD = 10;
    public static final String VERSION = "29.0.7";

    private static String TAG = BlueExtendedPolicyManager.class.getSimpleName();
    private final Context mContext;
    /**
     * Binder proxy to the device policy service, resolved once in the constructor. Every
     * forwarding method goes through it, and because it is final it cannot be re-resolved if the
     * service process restarts.
     */
    private final IDevicePolicyManager mService;

    /**
     * Private, so create is the only way to get an instance. The lookup runs eagerly here and does
     * not throw when the service is absent.
     */
    private BlueExtendedPolicyManager(Context context)
    {
        mContext = context;
        // ServiceManager.getService returns null when no service is registered under that name,
        // and the AIDL asInterface helper maps a null binder to a null proxy, which is the value
        // create tests.
        mService = IDevicePolicyManager.Stub.asInterface(ServiceManager.getService(Context.DEVICE_POLICY_SERVICE));
    }

    // Returns null when the device policy service is not available.
    public static BlueExtendedPolicyManager create(Context context)
    {
        BlueExtendedPolicyManager mgr = new BlueExtendedPolicyManager(context);
        // With the constructor private, this check is the only way an instance leaves the class,
        // so every manager a caller receives holds a non-null binder.
        if (mgr.mService == null) {
            return null;
        }
        return mgr;
    }

    /**
     * Sends the whole list in one binder call. lstSSIDs must be non-null, because its size is read
     * for the log line before the service is reached. A failed call is only logged, so the caller
     * gets no signal that nothing was added.
     */
    public void AddBlackListWifiSSID(ComponentName admin, List<String> lstSSIDs)
    {
        Log.w(TAG, "AddBlackListWifiSSID called :" + lstSSIDs.size());
        if (this.mService != null) {
            try {
                this.mService.AddBlackListWifiSSID(admin, lstSSIDs);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling AddBlackListWifiSSID", e);
            }
        }
    }

    /**
     * Same contract as AddBlackListWifiSSID but aimed at the allow list. A null list fails with
     * NullPointerException at the log line, and a RemoteException is swallowed after logging.
     */
    public void AddWhiteListWifiSSID(ComponentName admin, List<String> lstSSIDs)
    {
        Log.w(TAG, "AddWhiteListWifiSSID called :" + lstSSIDs.size());
        if (this.mService != null) {
            try {
                this.mService.AddWhiteListWifiSSID(admin, lstSSIDs);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling AddWhiteListWifiSSID", e);
            }
        }
     }

    /**
     * Asks the service to clear the block list. It returns nothing, so a caller can confirm the
     * result only by reading the list back with GetBlackListedWifiSSID.
     */
    public void ClearBlackListedSSID(ComponentName admin) {
        Log.w(TAG, "ClearBlackListedSSID called :");
        if (this.mService != null) {
            try {
                this.mService.ClearBlackListedSSID(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling ClearBlackListedSSID", e);
            }
        }
    }

    /**
     * Allow-list counterpart of ClearBlackListedSSID. It can be confirmed only through
     * GetWhiteListedWifiSSID, because no status comes back.
     */
    public void ClearWhiteListedSSID(ComponentName admin) {
        Log.w(TAG, "ClearWhiteListedSSID called :");
        if (this.mService != null) {
            try {
                this.mService.ClearWhiteListedSSID(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling ClearWhiteListedSSID", e);
            }
        }
    }

    /**
     * Returns the list exactly as the service sends it, or null when the binder call fails.
     * Callers must handle null as well as an empty list.
     */
    public List<String> GetBlackListedWifiSSID(ComponentName admin) {
        Log.w(TAG, "GetBlackListedWifiSSID called :");
        if (this.mService != null) {
            try {
                return mService.GetBlackListedWifiSSID(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling GetBlackListedWifiSSID", e);
            }
        }
        return null;
    }

    /**
     * Same pattern as GetBlackListedWifiSSID. null covers a failed binder call, and the log text
     * spells the method name differently from the code.
     */
    public List<String>  GetWhiteListedWifiSSID(ComponentName admin) {
        Log.w(TAG, "GetWhiteListedWifiSSIID called :");
        if (this.mService != null) {
            try {
                return mService.GetWhiteListedWifiSSID(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling GetWhiteListedWifiSSIID", e);
            }
        }
        return null;
    }

    /**
     * Removes a single SSID by name. The call names no list, so whether the SSID leaves the block
     * list, the allow list or both is decided by the service.
     */
    public void RemoveWifiSSID(ComponentName admin, String wifiSSID) {
        Log.w(TAG, "RemoveWifiSSID called :" + wifiSSID);
        if (this.mService != null) {
            try {
                this.mService.RemoveWifiSSID(admin, wifiSSID);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling RemoveWifiSSID", e);
            }
        }
    }

    /**
     * Forwards to the service method blockSettingsCall. The flag passes unchanged, and
     * isBlockedSettingsQuery reads the state back through the matching isBlockedSettingsCall.
     */
    public void blockSettingsQuery(ComponentName admin, boolean blocked)
    {
        Log.w(TAG, "blockSettingsQuery is called :");
        if (mService != null) {
            try {mService.blockSettingsCall(admin, blocked);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling blockSettingsQuery", e);
            }
        }
    }

    /**
     * Appends UserHandle.myUserId(), so the deletion is requested for the user this process runs
     * as. The key string is forwarded as given.
     */
    public void deleteAPN(ComponentName admin, String strApnIndetifyKey)
    {
        Log.w(TAG, "deleteAPN is called :");
        if (mService != null) {
            try {mService.deleteAPN(admin, strApnIndetifyKey, UserHandle.myUserId());}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling deleteAPN", e);
            }
        }
    }

    /**
     * One binder call both toggles the camera restriction and sends the package list.
     * getCameraAvailableWhitelist reads the list back.
     */
    public void disableCameraAndWhitelist(ComponentName admin, boolean disabled, List<String> packages){
        Log.w(TAG, "disableCameraAndWhitelist is called :");
        if (mService != null) {
            try {mService.disableCameraAndWhitelist(admin, disabled, packages);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling disableCameraAndWhitelist", e);
            }
        }
    }

    /**
     * Like disableCameraAndWhitelist but with a second boolean. The two flags are plain booleans,
     * so swapping them at a call site would still compile. Keep the order disabled, then
     * isWhitelistDisabled.
     */
    public void disableMicAndWhitelist(ComponentName admin, boolean disabled, boolean isWhitelistDisabled, List<String> packages){
        Log.w(TAG, "disableMicAndWhitelist is called :");
        if (mService != null) {
            try {mService.disableMicAndWhitelist(admin, disabled, isWhitelistDisabled, packages);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling disableMicAndWhitelist", e);
            }
        }
    }

    /**
     * false means either that the service reported ADB as not disabled or that the binder call
     * failed. The two cases cannot be told apart from the return value.
     */
    public boolean getADBDisabled(ComponentName admin) {
        Log.w(TAG, "getWiFiDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getADBDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getADBDisabled", e);
            }
        }
        return false;
    }

    /**
     * strApnType is forwarded as the filter, and each returned Bundle describes one APN as the
     * service built it. null comes back when the binder call fails.
     */
    public List<Bundle> getApn(ComponentName admin, String strApnType)
    {
        Log.w(TAG, "getApn called :" + strApnType);
        if (mService != null) {
            try
            {
                return mService.getApn(admin, strApnType);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Error calling getApn", e);
            }
        }
        return null;
    }

    /**
     * false doubles as the failure value, so it does not prove that auto-rotation is off.
     */
    public boolean getAutoRotationScreen(ComponentName admin){
        Log.w(TAG, "getAutoRotationScreen()");
        if (this.mService != null) {
            try {
                return this.mService.getAutoRotationScreen(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getAutoRotationScreen", e);
            }
        }
        return false;
    }

    /**
     * Takes no admin argument, unlike the setter setBBAutoTimeRequired. It logs nothing unless the
     * call throws RemoteException.
     */
    public boolean getBBAutoTimeRequired()
    {
        if (mService != null) {
            try {
                return mService.getBBAutoTimeRequired();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed calling getBBAutoTimeRequired", e);
            }
        }
        return false;
    }

    /**
     * Falls back to an empty array rather than null. Callers can then iterate the result without a
     * null check when the binder call fails.
     */
    public String[] getBBLockTaskPackages(ComponentName admin)
    {
        if (mService != null) {
            try
            {
                return mService.getBBLockTaskPackages(admin);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling getBBLockTaskPackages", e);
            }
        }
        return new String[0];
    }

    /**
     * Inserts this app's own package name, taken from mContext, as the calling package ahead of
     * the target package and permission. Returns 0 when the call fails, which callers cannot tell
     * apart from a real result of 0.
     */
    public int getBBPermissionGrantState(ComponentName admin, String packageName, String permission)
    {
        try
        {
            return mService.getBBPermissionGrantState(admin, mContext.getPackageName(), packageName, permission);
        }
        catch (RemoteException e)
        {
            Log.w(TAG, "Failed calling getBBPermissionGrantState", e);
        }
        return 0;
    }

    /**
     * Needs no admin argument. null comes back when the binder call fails.
     */
    public ComponentName getBluebirdOwnerComponent()
    {
        if (mService != null) {
            try {
                return mService.getBluebirdOwnerComponent();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed calling getBluebirdOwnerComponent", e);
            }
        }
        return null;
    }

    /**
     * Deprecated getter. false covers both a service answer of not disabled and a failed call.
     */
    @Deprecated
    public boolean getBluetoothDisabled(ComponentName admin) {
        Log.w(TAG, "getBluetoothDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getBluetoothDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getBluetoothDisabled", e);
            }
        }
        return false;
    }

    /**
     * Calls the service method getCameraWhitelist, the read side of disableCameraAndWhitelist. It
     * returns null on failure.
     */
    public List<String> getCameraAvailableWhitelist(ComponentName admin){
        Log.w(TAG, "getCameraAvailableWhitelist is called :");
        if (mService != null) {
            try {
                return mService.getCameraWhitelist(admin);
            }
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling getCameraAvailableWhitelist", e);
            }
        }
        return null;
    }

    /**
     * Deprecated. false is also the failure fallback.
     */
    @Deprecated
    public boolean getDefaultNotification(ComponentName admin) {
        Log.w(TAG, "getDefaultNotification()");
        if (this.mService != null) {
            try {
                return this.mService.getDefaultNotification(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getDefaultNotification", e);
            }
        }
        return false;
    }

    /**
     * false is both a possible service answer and the fallback after a RemoteException.
     */
    public boolean getDialPadTouchTones(ComponentName admin) {
        Log.w(TAG, "getDialPadTouchTones()");
        if (this.mService != null) {
            try {
                return this.mService.getDialPadTouchTones(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getDialPadTouchTones", e);
            }
        }
        return false;
    }

    /**
     * Returns -1 when the binder call fails. Check for it before using the result as a brightness
     * value.
     */
    public int getDisplayBrightness(ComponentName admin){
        Log.w(TAG, "getDisplayBrightness()");
        if (this.mService != null) {
            try {
                return this.mService.getDisplayBrightness(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getDisplayBrightness", e);
            }
        }
        return -1;
    }

    /**
     * Deprecated. The result reflects the service's answer only when no RemoteException occurs;
     * otherwise it is false.
     */
    @Deprecated
    public boolean getExternalCardDisabled(ComponentName admin) {
        Log.w(TAG, "getExternalCardDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getExternalCardDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getExternalCardDisabled", e);
            }
        }
        return false;
    }

    /**
     * Calls the service method getMicWhitelist, the read side of disableMicAndWhitelist. It
     * returns null on failure.
     */
    public List<String> getMicAvailableWhitelist(ComponentName admin){
        Log.w(TAG, "getMicAvailableWhitelist is called :");
        if (mService != null) {
            try {
                return mService.getMicWhitelist(admin);
            }
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling getMicAvailableWhitelist", e);
            }
        }
        return null;
    }

    /**
     * Read side of setOTGDisabled. false also results from a failed call.
     */
    public boolean getOTGDisabled(ComponentName admin) {
        Log.w(TAG, "getOTGDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getOTGDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getOTGDisabled", e);
            }
        }
        return false;
    }

    /**
     * false is returned both when the service says updates are allowed and when the call fails.
     */
    public boolean getOtaUpgradeDisabled(ComponentName admin) {
        Log.w(TAG, "getWiFiDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getOtaUpgradeDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getOtaUpgradeDisabled", e);
            }
        }
        return false;
    }

    /**
     * Read side of setScreenLockSounds. false is the failure fallback.
     */
    public boolean getScreenLockSounds(ComponentName admin){
        Log.w(TAG, "getScreenLockSounds()");
        if (this.mService != null) {
            try {
                return this.mService.getScreenLockSounds(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getScreenLockSounds", e);
            }
        }
        return false;
    }

    /**
     * Takes no admin, unlike most getters. It logs at debug level rather than warning, and returns
     * null on failure.
     */
    public SystemUpdatePolicy getSystemUpdatePolicyForce(){
        Log.d(TAG, "getSystemUpdatePolicyForce is called :");
        if (mService != null) {
            try {
                return mService.getSystemUpdatePolicyForce();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed calling getSystemUpdatePolicyForce", e);
            }
        }
        return null;
    }

    /**
     * false doubles as the failure value.
     */
    public boolean getTouchTones(ComponentName admin) {
        Log.w(TAG, "getTouchTones()");
        if (this.mService != null) {
            try {
                return this.mService.getTouchTones(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getTouchTones", e);
            }
        }
        return false;
    }

    /**
     * Deprecated read side of setUSBDisabled. A failed call yields false.
     */
    @Deprecated
    public boolean getUSBDisabled(ComponentName admin) {
        Log.w(TAG, "getUSBDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getUSBDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getUSBDisabled", e);
            }
        }
        return false;
    }

    /**
     * false doubles as the failure value.
     */
    public boolean getVibrationOnTouch(ComponentName admin) {
        Log.w(TAG, "getVibrationOnTouch()");
        if (this.mService != null) {
            try {
                return this.mService.getVibrationOnTouch(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getVibrationOnTouch", e);
            }
        }
        return false;
    }

    /**
     * Returns -1 when the binder call fails. The same -1 fallback is used by the other three
     * volume getters below.
     */
    public int getVolumeMedia(ComponentName admin) {
        Log.w(TAG, "getVolumeMedia()");
        if (this.mService != null) {
            try {
                return this.mService.getVolumeMedia(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getVolumeMedia", e);
            }
        }
        return -1;
    }

    /**
     * -1 marks a failed binder call, as in getVolumeMedia.
     */
    public int getVolumeNotification(ComponentName admin) {
        Log.w(TAG, "getVolumeNotification()");
        if (this.mService != null) {
            try {
                return this.mService.getVolumeNotification(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getVolumeNotification", e);
            }
        }
        return -1;
    }

    /**
     * -1 marks a failed binder call.
     */
    public int getVolumeRing(ComponentName admin) {
        Log.w(TAG, "getVolumeRing()");
        if (this.mService != null) {
            try {
                return this.mService.getVolumeRing(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getVolumeRing", e);
            }
        }
        return -1;
    }

    /**
     * -1 marks a failed binder call.
     */
    public int getVolumeVoiceCalls(ComponentName admin) {
        Log.w(TAG, "getVolumeVoiceCalls()");
        if (this.mService != null) {
            try {
                return this.mService.getVolumeVoiceCalls(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getVolumeVoiceCalls", e);
            }
        }
        return -1;
    }

    /**
     * Read side of setWiFiDisabled. false is both the service's "not disabled" answer and the
     * failure fallback.
     */
    public boolean getWiFiDisabled(ComponentName admin){
        Log.w(TAG, "getWiFiDisabled()");
        if (this.mService != null) {
            try {
                return this.mService.getWiFiDisabled(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling getWiFiDisabled", e);
            }
        }
        return false;
    }

    /**
     * Sends appName as given together with the caller's user id. The int result is the service's,
     * and -1 is the local fallback when the binder call fails.
     */
    public int installApplicationSilently(ComponentName admin, String appName) {
        Log.w(TAG, "installApplicationSilently is called :");
        if (this.mService != null) {
            try {
                return this.mService.installApplicationSilently(admin, appName, UserHandle.myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed calling installApplicationSilently", e);
            }
        }
        return -1;
    }

    /**
     * strApnName is matched by the service. false also means the call failed, so a false result
     * does not prove the APN is absent.
     */
    public boolean isApnExists(ComponentName admin, String strApnName)
    {
        Log.w(TAG, "isApnExists called :" + strApnName);
        if (mService != null) {
            try
            {
                return mService.isApnExists(admin, strApnName);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Error calling isApnExists", e);
            }
        }
        return false;
    }

    /**
     * Asks whether the named APN is the preferred one. false also covers a failed binder call.
     */
    public boolean isApnPreferred(ComponentName admin, String strApnName)
    {
        Log.w(TAG, "isPreferredAPN called :" + strApnName);
        if (mService != null) {
            try
            {
                return mService.isApnPreferred(admin, strApnName);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Error calling isPreferredAPN", e);
            }
        }
        return false;
    }

    /**
     * false covers both a visible app and a failed call.
     */
    public boolean isBBApplicationHidden(ComponentName admin, String packageName)
    {
        if (mService != null) {
            try
            {
                return mService.isBBApplicationHidden(admin, packageName);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling isBBApplicationHidden", e);
            }
        }
        return false;
    }

    /**
     * Takes only a package name, with no admin argument. false also results from a failed call.
     */
    public boolean isBBLockTaskPermitted(String pkg)
    {
        if (mService != null) {
            try
            {
                return mService.isBBLockTaskPermitted(pkg);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling isBBLockTaskPermitted", e);
            }
        }
        return false;
    }

    /**
     * Calls the service method isBlockedSettingsCall, the read side of blockSettingsQuery. It
     * returns false on failure.
     */
    public boolean isBlockedSettingsQuery(ComponentName admin){
        Log.w(TAG, "isBlockedSettingsQuery is called :");
        if (mService != null) {
            try {return mService.isBlockedSettingsCall(admin);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling isBlockedSettingsQuery", e);
            }
        }
        return false;
    }

    /**
     * The password string and flags pass unchanged to the service. false comes either from the
     * service or from a failed call.
     */
    @Deprecated
    public boolean resetBBPassword(String password, int flags)
    {
        if (mService != null) {
          try
          {
              return mService.resetBBPassword(password, flags);
          }
          catch (RemoteException e)
          {
              Log.w(TAG, "Failed calling resetBBPassword", e);
          }
        }
        return false;
    }

    /**
     * Calls the service method reset with the caller's user id. Any RemoteException is only
     * logged, so the caller returns normally whether or not the request reached the service.
     */
    public void resetDevice(ComponentName admin){
        Log.w(TAG, "resetDevice is called :");
        if (mService != null) {
            try
            {mService.reset(admin, UserHandle.myUserId());}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling resetDevice", e);
            }
        }
    }

    /**
     * The Bundle carries the APN fields and is sent as is. Returns the service's int result, or -1
     * when the call fails.
     */
    public int setAPNAdded(ComponentName admin, Bundle bundle){
        Log.w(TAG, "setAPNAdded()");
        if (this.mService != null) {
            try {
                return this.mService.setAPNAdded(admin, bundle);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setAPNAdded", e);
            }
        }
        return -1;
    }

    /**
     * Adds the APN and optionally marks it preferred in a single binder call, so there is no gap
     * between the two steps on this side. Returns -1 on failure.
     */
    public int setAPNAddedAndSetPreferred(ComponentName admin, Bundle bundle, boolean preferred)
    {
        Log.w(TAG, "setAPNAddedAndSetPreferred() is called : " + preferred);

        if (mService != null) {
            try
            {
                return mService.setAPNAddedAndSetPreferred(admin, bundle, preferred);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Error calling setAPNAddedAndSetPreferred", e);
            }
        }
        return -1;
    }

    /**
     * The flag is forwarded unchanged. getAutoRotationScreen reads it back.
     */
    public void setAutoRotationScreen(ComponentName admin, boolean enable) {
        Log.w(TAG, "setAutoRotationScreen() is called : " + enable);
        if (this.mService != null) {
            try {
                this.mService.setAutoRotationScreen(admin, enable);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setAutoRotationScreen", e);
            }
        }
    }

    /**
     * Returns the service's boolean verdict, or false when the call fails. The read side is
     * isBBApplicationHidden.
     */
    public boolean setBBApplicationHidden(ComponentName admin, String packageName, boolean hidden)
    {
        if (mService != null) {
            try
            {
                return mService.setBBApplicationHidden(admin, packageName, hidden);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setBBApplicationHidden", e);
            }
        }
        return false;
    }

    /**
     * No log line unless the call fails. getBBAutoTimeRequired, which takes no admin, reads the
     * value back.
     */
    public void setBBAutoTimeRequired(ComponentName admin, boolean required)
    {
        if (mService != null) {
            try {mService.setBBAutoTimeRequired(admin, required);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setBBAutoTimeRequired", e);
            }
        }
    }

    /**
     * setting and value are passed as strings exactly as given. Nothing here validates the key or
     * value.
     */
    public void setBBGlobalSetting(ComponentName admin, String setting, String value)
    {
         if (mService != null) {
            try {mService.setBBGlobalSetting(admin, setting, value);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setBBGlobalSetting", e);
            }
        }
    }

    /**
     * Counterpart of getBBLockTaskPackages. The array is forwarded as given, with no copy or check
     * here.
     */
    public void setBBLockTaskPackages(ComponentName admin, String[] packages)
    {
        if (mService != null) {
            try {mService.setBBLockTaskPackages(admin, packages);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setBBLockTaskPackages", e);
            }
        }
    }

    /**
     * Like getBBPermissionGrantState, it inserts this app's package name as the caller. grantState
     * is forwarded unchecked, and false is returned when the call fails.
     */
    public boolean setBBPermissionGrantState(ComponentName admin, String packageName, String permission, int grantState)
    {
        try
        {
            return mService.setBBPermissionGrantState(admin, mContext.getPackageName(), packageName, permission, grantState);
        }
        catch (RemoteException e)
        {
            Log.w(TAG, "Failed calling setBBPermissionGrantState", e);
        }
        return false;
    }

    /**
     * The flag is forwarded as is. No log line is written unless the call fails.
     */
    public void setBBScreenCaptureDisabled(ComponentName admin, boolean disabled)
    {
       if (mService != null) {
            try {mService.setBBScreenCaptureDisabled(admin, disabled);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setBBScreenCaptureDisabled", e);
            }
        }
    }

    /**
     * Same string-pair contract as setBBGlobalSetting, but it calls the service's
     * setBBSecureSetting.
     */
    public void setBBSecureSetting(ComponentName admin, String setting, String value)
    {
         if (mService != null) {
            try {mService.setBBSecureSetting(admin, setting, value);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setBBSecureSetting", e);
            }
        }
    }

    /**
     * Forwards the millisecond value unchanged. false covers both a refusal by the service and a
     * failed call.
     */
    public boolean setBBTime(ComponentName admin, long millis)
    {
        if (mService != null) {
            try {
                return mService.setBBTime(admin, millis);
            }
            catch (RemoteException e) {
                Log.w(TAG, "Error calling setBBTime", e);
            }
        }
        return false;
    }

    /**
     * The deprecated setTimeZone below calls the same service method, so both reach identical
     * behavior.
     */
    public void setBBTimeZone(ComponentName admin, String timeZone) {
        Log.w(TAG, "setTimeZone() is called : "  + timeZone);
        if (this.mService != null) {
            try {mService.setBBTimeZone(admin, timeZone);}
            catch (RemoteException e) {
                Log.w(TAG, "Error calling setBBTimeZone", e);
            }
        }
    }

    /**
     * key names the restriction and is forwarded as a raw string. enabled passes through
     * unchanged.
     */
    public void setBBUserRestriction(ComponentName admin, String key, boolean enabled)
    {
        if (mService != null) {
            try
            {mService.setBBUserRestriction(admin, key, enabled);}
            catch (RemoteException e) {
                Log.w(TAG, "Error calling setBBUserRestriction", e);
            }
        }
    }

    /**
     * Passes every argument through to setBluebirdKioskLauncherWithBundle with a null Bundle, so
     * the forwarding lives in one method.
     */
    public void setBluebirdKioskLauncher(ComponentName admin, String launcherPackage, List<String> secondMainLauncherPackages, List<String> lstPermission, String strAllowNetowrk, String strEnableWiFi){
        Log.w(TAG, "setBluebirdKioskLauncher is called :");
        setBluebirdKioskLauncherWithBundle(admin, launcherPackage, secondMainLauncherPackages, lstPermission, strAllowNetowrk, strEnableWiFi, null);
    }

    /**
     * Forwards to the service's setCustomKioskLauncherWithBundle with the caller's user id
     * appended last. bundle may be null, as the overload above passes.
     */
    public void setBluebirdKioskLauncherWithBundle(ComponentName admin, String launcherPackage, List<String> secondLauncherPackages, List<String> lstPermission, String strAllowNetowrk, String strEnableWiFi, Bundle bundle){
        Log.w(TAG, "setBluebirdKioskLauncherWithBundle is called :");
        if (mService != null) {
            try
            {
                mService.setCustomKioskLauncherWithBundle(admin, launcherPackage, secondLauncherPackages, lstPermission, strAllowNetowrk, strEnableWiFi, bundle, UserHandle.myUserId());
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setBluebirdKioskLauncherWithBundle", e);
            }
        }
    }

    /**
     * Deprecated. It calls the service's setBluetoothDisabled with the flag unchanged.
     */
    @Deprecated
    public void setBluetoothDisabled(ComponentName admin, boolean disabled) {
        Log.w(TAG, "setBluetoothDisabled() is called : " + disabled);
        if (this.mService != null) {
            try {
                this.mService.setBluetoothDisabled(admin, disabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setBluetoothDisabled", e);
            }
        }
    }

    /**
     * Calls the service's setBluetoothEnabled, a different method from setBluetoothDisabled. This
     * class does not relate the two flags.
     */
    @Deprecated
    public void setBluetoothEnabled(ComponentName admin, boolean enabled) {
        Log.w(TAG, "setBluetoothEnabled() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setBluetoothEnabled(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setBluetoothEnabled", e);
            }
        }
    }

    /**
     * Changes data roaming without naming a phone. setDataRoamingWithPhoneId targets one phone by
     * id.
     */
    public void setDataRoaming(ComponentName admin, boolean enabled){
        Log.w(TAG, "setDataRoaming() is called : "  + enabled);
        if (this.mService != null) {
            try {
                this.mService.setDataRoaming(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDataRoaming", e);
            }
        }
    }

    /**
     * phoneId goes to the service along with the flag. The log line reuses the setDataRoaming
     * label and adds the id.
     */
    public void setDataRoamingWithPhoneId(ComponentName admin, int phoneId, boolean enabled){
        Log.w(TAG, "setDataRoaming() is called : "  + phoneId + ", " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setDataRoamingWithPhoneId(admin, phoneId, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDataRoaming", e);
            }
        }
    }

    /**
     * Year, month and day go as three separate ints. Nothing here converts or range-checks them,
     * so the service's own convention for month numbering applies.
     */
    @Deprecated
    public boolean setDate(ComponentName admin, int year, int month, int day){
        Log.w(TAG, "setDate() is called : " + year + " : " + month + " : " + day);
        if (this.mService != null) {
            try {
                return this.mService.setDate(admin, year, month, day);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDate", e);
            }
        }
        return false;
    }

    /**
     * format is forwarded as an unparsed string.
     */
    public void setDateFormat(ComponentName admin, String format){
        Log.w(TAG, "setDateFormat() is called : " + format);
        if (this.mService != null) {
            try {
                this.mService.setDateFormat(admin, format);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDateFormat", e);
            }
        }
    }

    /**
     * Sends only the package name. The deprecated overload near the end of the class also takes
     * secondary launcher packages.
     */
    public void setDefaultLauncher(ComponentName admin, String packageName){
        Log.w(TAG, "setDefaultLauncher is called :");
        if (mService != null) {
            try
            {mService.setDefaultLauncher(admin, packageName);}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setDefaultLauncher", e);
            }
        }
    }

     /**
      * Deprecated. The flag passes unchanged to the service.
      */
     @Deprecated
    public void setDefaultNotification(ComponentName admin, boolean activated) {
        Log.w(TAG, "setDefaultNotification() is called : " + activated);
        if (this.mService != null) {
            try {
                this.mService.setDefaultNotification(admin, activated);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDefaultNotification", e);
            }
        }
    }

    /**
     * The flag passes unchanged. getDialPadTouchTones reads it back.
     */
    public void setDialPadTouchTones(ComponentName admin, boolean activated) {
        Log.w(TAG, "setDialPadTouchTones() is called : " + activated);
        if (this.mService != null) {
            try {
                this.mService.setDialPadTouchTones(admin, activated);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDialPadTouchTones", e);
            }
        }
    }

    /**
     * brightness is forwarded without a range check. getDisplayBrightness returns -1 only on a
     * failed call.
     */
    public void setDisplayBrightness(ComponentName admin, int brightness) {
        Log.w(TAG, "setDisplayBrightness() is called : " + brightness);
        if (this.mService != null) {
            try {
                this.mService.setDisplayBrightness(admin, brightness);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setDisplayBrightness", e);
            }
        }
    }

    /**
     * Deprecated. It appends the caller's user id to the flag.
     */
    @Deprecated
    public void setExternalCardDisabled(ComponentName admin, boolean disabled) {
        Log.w(TAG, "setExternalCardDisabled() is called :" + disabled);
        if (mService != null) {
            try
            {mService.setExternalCardDisabled(admin, disabled, UserHandle.myUserId());}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setExternalCardDisabled", e);
            }
        }
    }

    /**
     * No log line unless the call fails. The flag is forwarded unchanged.
     */
    public void setFastbootModeDisabled(ComponentName admin, boolean disabled){
        if (mService != null) {
            try {mService.setFastbootModeDisabled(admin, disabled);}
            catch (RemoteException e) {
                Log.w(TAG, "Error calling setFastbootModeDisabled", e);
            }
        }
    }

    /**
     * The flag passes straight to the service.
     */
    public void setFloatingClip(ComponentName admin, boolean enabled){
        Log.w(TAG, "setFloatingClip() is called :" + enabled);
        if (mService != null) {
            try
            {mService.setFloatingClip(admin, enabled);}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setFloatingClip", e);
            }
        }
    }

    /**
     * Appends the caller's user id. getOTGDisabled reads the state back without one.
     */
    public void setOTGDisabled(ComponentName admin, boolean disabled) {
        Log.w(TAG, "setOTGDisabled() is called :" + disabled);
        if (mService != null) {
            try
            {mService.setOTGDisabled(admin, disabled, UserHandle.myUserId());}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setOTGDisabled", e);
            }
        }
    }

    /**
     * Read side is getOtaUpgradeDisabled, which returns false on failure.
     */
    public void setOtaUpgradeDisabled(ComponentName admin, boolean disabled){
        Log.w(TAG, "setOtaUpgradeDisabled() is called :" + disabled);
        if (mService != null) {
            try {mService.setOtaUpgradeDisabled(admin, disabled);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setOtaUpgradeDisabled", e);
            }
        }
    }

    /**
     * speed is forwarded without a range check.
     */
    public void setPointerSpeed(ComponentName admin, int speed){
        Log.w(TAG, "setPointerSpeed() is called : " + speed);
        if (this.mService != null) {
            try {
                this.mService.setPointerSpeed(admin, speed);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setPointerSpeed", e);
            }
        }
    }

    /**
     * Silent unless the call fails. The flag is forwarded unchanged.
     */
    public void setRecoveryModeDisabled(ComponentName admin, boolean disabled){
        if (mService != null) {
            try {mService.setRecoveryModeDisabled(admin, disabled);}
            catch (RemoteException e) {
                Log.w(TAG, "Error calling setRecoveryModeDisabled", e);
            }
        }
    }

    /**
     * The parameter named disabled is sent as the service's only flag argument, unchanged.
     */
    public void setScreenLockSounds(ComponentName admin, boolean disabled){
        Log.w(TAG, "setScreenLockSounds() is called : " + disabled);
        if (this.mService != null) {
            try {
                this.mService.setScreenLockSounds(admin, disabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setScreenLockSounds", e);
            }
        }
    }

    /**
     * Both flags, disabled and protedted, go in one call. The boolean result comes from the
     * service, or is false when the call fails.
     */
    public boolean setStatusBarPartialDisabled(ComponentName admin, boolean disabled, boolean protedted){
        if (this.mService != null) {
            try {
                return this.mService.setStatusBarPartialDisabled(admin, disabled, protedted);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setStatusBarPartialDisabled", e);
            }
        }
        return false;
    }

    /**
     * Takes no admin. The SystemUpdatePolicy object is passed as given, and
     * getSystemUpdatePolicyForce is the matching getter.
     */
    public void setSystemUpdatePolicyForce(SystemUpdatePolicy policy){
        Log.w(TAG, "setSystemUpdatePolicy is called :");
        if (mService != null) {
            try {mService.setSystemUpdatePolicyForce(policy);}
            catch (RemoteException e) {
                Log.w(TAG, "Failed calling setSystemUpdatePolicyForce", e);
            }
        }
     }

    /**
     * Forwards the hour and minute to the service's setTimeBBLegacy and leaves the date alone.
     * setBBTime is the non-deprecated path and takes milliseconds.
     */
    @Deprecated
    public boolean setTime(ComponentName admin, int hourOfDay, int minute) {
        Log.w(TAG, "setTime() is called : " + hourOfDay + " : " + minute);
        if (this.mService != null) {
            try {
                return this.mService.setTimeBBLegacy(admin, hourOfDay, minute);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setTime", e);
            }
        }
        return false;
    }

    /**
     * format is forwarded as an unparsed string.
     */
    public void setTimeFormat(ComponentName admin, String format){
        Log.w(TAG, "setTimeFormat() is called : " + format);
        if (this.mService != null) {
            try {
                this.mService.setTimeFormat(admin, format);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setTimeFormat", e);
            }
        }
    }

    /**
     * Calls setBBTimeZone on the service, the same method setBBTimeZone above uses. Only the log
     * and error texts differ.
     */
    @Deprecated
    public void setTimeZone(ComponentName admin, String timeZone) {
        Log.w(TAG, "setTimeZone() is called : "  + timeZone);
        if (this.mService != null) {
            try {
                this.mService.setBBTimeZone(admin, timeZone);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setTimeZone", e);
            }
        }
    }

    /**
     * The flag passes unchanged. getTouchTones reads it back.
     */
    public void setTouchTones(ComponentName admin, boolean activated) {
        Log.w(TAG, "setTouchTones() is called : " + activated);
        if (this.mService != null) {
            try {
                this.mService.setTouchTones(admin, activated);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setTouchTones", e);
            }
        }
    }

    /**
     * touchType is forwarded as a raw int with no check here.
     */
    public void setTouchType(ComponentName admin, int touchType) {
        Log.w(TAG, "setTouchType() is called : " + touchType);
        if (this.mService != null) {
            try {
                this.mService.setTouchType(admin, touchType);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setTouchType", e);
            }
        }
    }

    /**
     * Deprecated. It appends the caller's user id. getUSBDisabled reads the state back without
     * one.
     */
    @Deprecated
    public void setUSBDisabled(ComponentName admin, boolean disabled) {
        Log.w(TAG, "setUSBDisabled() is called :" + disabled);
        if (this.mService != null) {
            try {
                this.mService.setUSBDisabled(admin, disabled, UserHandle.myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setUSBDisabled", e);
            }
        }
    }

    /**
     * The flag passes unchanged. getVibrationOnTouch reads it back.
     */
    public void setVibrationOnTouch(ComponentName admin, boolean activated) {
        Log.w(TAG, "setVibrationOnTouch() is called : " + activated);
        if (this.mService != null) {
            try {
                this.mService.setVibrationOnTouch(admin, activated);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVibrationOnTouch", e);
            }
        }
    }

    /**
     * The int named enabled is forwarded unchanged as the media volume value. getVolumeMedia
     * returns -1 only on failure.
     */
    public void setVolumeMedia(ComponentName admin, int enabled) {
        Log.w(TAG, "setVolumeMedia() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setVolumeMedia(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVolumeMedia", e);
            }
        }
    }

    /**
     * The int named enabled is forwarded unchanged as the notification volume value.
     */
    public void setVolumeNotification(ComponentName admin, int enabled){
        Log.w(TAG, "setVolumeNotification() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setVolumeNotification(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVolumeNotification", e);
            }
        }
    }

    /**
     * The int named enabled is forwarded unchanged as the ring volume value.
     */
    public void setVolumeRing(ComponentName admin, int enabled){
        Log.w(TAG, "setVolumeRing() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setVolumeRing(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVolumeRing", e);
            }
        }
    }

    /**
     * One binder call sets ring and notification together with a single value. setVolumeRing and
     * setVolumeNotification each send one.
     */
    public void setVolumeRingandNotification(ComponentName admin, int enabled){
        Log.w(TAG, "setVolumeRingandNotification() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setVolumeRingAndNotification(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVolumeRingandNotification", e);
            }
        }
    }

    /**
     * The int named enabled is forwarded unchanged. getVolumeVoiceCalls returns -1 only on
     * failure.
     */
    public void setVolumeVoiceCalls(ComponentName admin, int enabled){
        Log.w(TAG, "setVolumeVoiceCalls() is called : " + enabled);
        if (this.mService != null) {
            try {
                this.mService.setVolumeVoiceCalls(admin, enabled);
            } catch (RemoteException e) {
                Log.w(TAG, "Error calling setVolumeVoiceCalls", e);
            }
        }
    }

    /**
     * Appends the caller's user id. getWiFiDisabled reads the state back without one.
     */
    public void setWiFiDisabled(ComponentName admin, boolean disabled) {
        Log.w(TAG, "setWiFiDisabled() is called :" + disabled);
        if (this.mService != null) {
            try {
                this.mService.setWiFiDisabled(admin, disabled, UserHandle.myUserId());
            } catch (RemoteException e) {
                Log.w(TAG, "Failed calling setWiFiDisabled", e);
            }
        }
    }

    /**
     * Deprecated. path is forwarded as a string unchecked, and a failed call is logged with a
     * generic message.
     */
    @Deprecated
    public void startSystemUpdateInternal(ComponentName admin, String path){
        Log.w(TAG, "startSystemUpdateInternal() is called :" + path);
        if (this.mService != null) {
            try {
                this.mService.startSystemUpdateInternal(admin, path);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Deprecated. It starts the network update with no id. The overload taking an id calls a
     * different service method.
     */
    @Deprecated
    public void startSystemUpdateNetwork(ComponentName admin) {
        Log.w(TAG, "startSystemUpdateNetwork()");
        if (this.mService != null) {
            try {
                this.mService.startSystemUpdateNetwork(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    /**
     * Deprecated stop counterpart of startSystemUpdateNetwork. It logs a generic message on
     * failure.
     */
    @Deprecated
    public void stopSystemUpdateNetwork(ComponentName admin) {
        Log.w(TAG, "stopSystemUpdateNetwork()");
        if (this.mService != null) {
            try {
                this.mService.stopSystemUpdateNetwork(admin);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

	/**
	 * Appends the caller's user id to the package name. A failed call is only logged, so the
	 * caller cannot tell whether removal was requested.
	 */
	public void uninstallApplication(ComponentName admin, String packageName)
	{
		Log.w(TAG, "uninstallApplication is called :");
		if (mService != null) {
			try {mService.uninstallApplication(admin, packageName, UserHandle.myUserId());}
			catch (RemoteException e) {
          Log.w(TAG, "Failed calling uninstallApplication", e);}
		}
	}

    /**
     * Deprecated overload. It calls the service's setDefaultLauncherBBLegacy with the main and
     * secondary launcher packages.
     */
    @Deprecated
    public void setDefaultLauncher (ComponentName admin, String launcherPackage, List<String> secondLauncherPackages){
        Log.w(TAG, "setDefaultLauncher is called :");
        if (mService != null) {
            try
            {mService.setDefaultLauncherBBLegacy(admin, launcherPackage, secondLauncherPackages);}
            catch (RemoteException e)
            {
                Log.w(TAG, "Failed calling setDefaultLauncher", e);
            }
        }
    }

    /**
     * Deprecated. It calls the service's startSystemUpdateExternalNetwork with id, not
     * startSystemUpdateNetwork.
     */
    @Deprecated
    public void startSystemUpdateNetwork(ComponentName admin, String id) {
        Log.w(TAG, "startSystemUpdateNetwork() is called :" + id);
        if (this.mService != null) {
            try {
                this.mService.startSystemUpdateExternalNetwork(admin, id);
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking with device policy service", e);
            }
        }
    }

    // Always returns false.
    @Deprecated
    public boolean setDeviceOwnerForce(ComponentName name) {
        // The argument is not read and the service is never contacted.
        return false;
    }
}
