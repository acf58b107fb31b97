/*
 * Defines the operations a device-control component must supply: device actions and settings reads
 * that take an Android Context, and a command store with insert, save, get and delete. Many
 * asynchronous operations report through an AbstractExecuter.Callback, a Consumer<Boolean> or a
 * SyncCallback, and some of these also return a value. Three default methods build a
 * pending-command list on top of getAllCommands. That list is filtered by excluded names and
 * capped by a count, and both settings live in static fields shared by every implementation in the
 * process. The settings start as no exclusions and no practical cap, and each getPendingCommands
 * call uses whatever was set most recently.
 */
package com.ralrilin.command.control;

import android.content.Context;
import android.os.Bundle;

import com.ralrilin.command.Command;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.packagesync.SyncCallback;
import com.ralrilin.elrarex.models.ADBInfo;
import com.ralrilin.elrarex.models.MessageDialog;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.models.device_state.AudioSetting;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.blueprint.Blueprint;
import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.models.wifi_models.StaticIpInfo;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import androidx.core.util.Consumer;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.wifi.WifiNetwork2;

import java.util.List;

/**
 * Every method except the last three is abstract. The three defaults depend only on getAllCommands
 * and on the shared PendingQuery settings.
 */
public interface DpcInterface {

    String getBaseUrl();

    String getAuthHeader();

    String getDeviceId();

    String getDeviceName();

    String getEndpoint();

    void setAdbTimeout(Context context, long timeoutMillis);

    CommonsUtils.ResultCode setDeviceLockdown(Context context, String message);

    List<AudioSetting> getAudioSettings(Context context);

    ProvisioningConfig prepareConfig(Context context, ProvisioningConfig info);

    void refreshAppList(boolean isHideCmd, SyncCallback syncCallback);

    void addAfwAccount(Context context);

    void resetLockscreenPassword(Context context, String password, AbstractExecuter.Callback callback);

    void startSystemOta(Context context, boolean isAfterReboot, Bundle extras);

    void installApp(Context context, ApplicationInfo applicationInfo, long commandObjectId, boolean isInstall, String managedAppConfig);

    boolean isRestricted(Context context, String packageName);

    int requestBugreport(Context context, String bugReportUrl, String commandId, long commandObjectId, AbstractExecuter.Callback callback);

    void applyAdbInfo(Context context, ADBInfo adbInfo, AbstractExecuter.Callback callback);

    int getScreenOffTimeout(Context context);

    String getRotationState(Context context);

    int getBrightnessScale(Context context);

    void updateCommand(Command command);

    void setWallpaper(Brand brandSettings, AbstractExecuter.Callback callback);

    boolean setLocationMode(Context context, CommonConstants.LocationMode locationMode);

    String getExternalConfigFile(Context context);

    void setUpdateState(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode, boolean isInitialHbt);

    void forgetPackage(String packageName);

    void sendDeviceUpdate(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode);

    void removeGeoFence(AbstractExecuter.Callback callback, Context context);

    void addGeoFence(Context context, String geofenceName, double latitude, double longitude, float radius, int deviceActions, AbstractExecuter.Callback callback);

    long insertCommand(Command command);

    void saveCommand(Command command);

    /**
     * getPendingCommands reads this list and walks it from the end, so the order an implementation
     * returns decides the pending order. It must return a list, not null, because
     * getPendingCommands calls size() on it directly.
     */
    List<Command> getAllCommands();

    void deleteCommand(Command command);

    Bundle getProvisioningBundle(Context context);

    void setTimezone(Context context, String timeZone, AbstractExecuter.Callback callback);

    boolean isCSDKUnsupported(Context context);

    Command getCommandById(long id);

    void setBootAnimation(Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback);

    void pollHttpInbox();

    void setBootLogo(Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback);

    void setShutdownAnimation(Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback);

    void processInternalCommand(Context context, String taskName, String taskValue, AbstractExecuter.Callback callback);

    void setBrightnessScale(Context context, int brightness, AbstractExecuter.Callback callback);

    boolean setPackageEnabled(Context context, String pkgName, boolean doCompDisable);

    void clearKioskApp(Context context);

    boolean isAppDisabled(Context context, String pkg);

    void setRotationState(Context context, String screenOrientation, AbstractExecuter.Callback callback);

    void setScreenOffTimeout(Context context, String screenTimeout, AbstractExecuter.Callback callback);

    boolean isDeviceProvisioned(Context context);

    boolean showMessageDialog(MessageDialog dialogItem);

    boolean beep(int beepDurationInSecs);

    void applyBlueprint(Context context, String commandId, String blueprintName, Blueprint blueprint, AbstractExecuter.Callback callback);

    void setDebuggingFeatures(Context context, boolean disabled);

    boolean isDebuggingFeaturesDisabled(Context context);

    void wipeDevice(Context context, boolean eraseExtStorage, boolean wipeFrp, Command command, AbstractExecuter.Callback callback);

    void setDebugMode(Context context, boolean lock);

    void setDockServiceEnabled(Context context, boolean enableDock);

    void lockDevice(Context context);

    void relaunchDashboard(Context context);

    void applyPolicy(Context context, String policyUrl, long commandObjectId);

    void setScreenCaptureDisabled(Context context, boolean disableSettings);

    void updateDpc(Context context, AbstractExecuter.Callback callback);

    boolean setStreamVolume(Context context, int volume, String streamName);

    void generateAuthToken(Context context);

    boolean isAdbPolicyViolated(Context context);

    void setOtaCommand(Context context, String displayId, long commandObjectId);

    ADBInfo getAdbInfo(Context context);

    void applyBlueprintSetting(Context context, String settingName, Boolean isNonRuntimePermission, String permission, Boolean permValue, AbstractExecuter.Callback callback);

    void wipeAppData(Context context, String pkgName, CommandUtils.ResultCallback resultCallback);

    String getAppState(Context context, String packageName);

    void setOverrideApn(Context context, String apnJson);

    void rebootDevice(Context context, Consumer<Boolean> callback);

    void requestReboot(Context context, Consumer<Boolean> callback);

    void storeUpdateUrl(Context context, String responseUrl, long commandObjectId);

    void deleteCommandsByIds(String[] ids);

    boolean deleteCommandById(String commandId);

    boolean isAppUpdateAllowed(Context context, String packageName);

    boolean isWhitelisted(Context context, String packageName);

    boolean addToWhitelist(Context context, String packageName);

    void removeFromWhitelist(Context context, String packageName);

    boolean getAppNotifications(Context context, String packageName);

    boolean setAppNotifications(Context context, String packageName, boolean enableNotification);

    void setKioskApp(Context context, String pkgName);

    boolean addWifiNetwork(Context context, WifiNetwork2 wifiNetwork, WifiAp wifiAp);

    void onWifiNetworkRemoved(Context context, String ssid);

    boolean forgetNetworkBySsid(Context context, String networkName);

    void useOnlySavedWifiAp(Context context, boolean useOnlySaved, AbstractExecuter.Callback callback);

    boolean isAppStoredInDb(Context context, String packageName);

    void upgradePlayServices(Context context);

    boolean isKioskAppInstalled(Context context);

    String getKioskPackageName(Context context);

    boolean isLauncherLessMode(Context context);

    String getAuthorizationHeader(Context context);

    boolean isInternetConnected(Context context);

    void setUpdateInProgress(String pkgName, String hashString);

    void markHideInProgress(Context context, String packageName);

    void hidePackageFromLauncher(Context context, String packageName);

    String getLocationMode(Context context);

    void reportCommandComplete(Context context, Command command);

    void setAppDataLocked(Context context, boolean enable, String packageName);

    void prepareRemoteViewer(Context context, Runnable onReady);

    void setDeviceLanguage(Context context, String language, AbstractExecuter.Callback callback);

    void setPackageMonitoring(Context context, String name, boolean enable);

    boolean setAppPermission(Context context, String packageName, String permission, int grantState);

    boolean applyOemSettings(Context context, String oemSettingsJson);

    void buildDeviceProfile(Context context);

    boolean setEthernetSettings(Context context, EthernetSettings ethernetCertificate);

    StaticIpInfo getStaticIpInfo(Context context, String networkInterface);

    boolean setStaticIp(Context context, StaticIpInfo info, boolean notifySuccess, AbstractExecuter.Callback callback);

    void uploadBugReport(Context context, String bugReportUri);

    void launchApp(Context context, String packageName);

    void closeApp(Context context, String packageName);

    void setUserRestriction(Context context, String restrictionName, boolean disabled);

    String getLogPath(Context context, CommonConstants.LogType logType);

    String getEnterpriseApiUrl();

    void uninstallApp(Context context, ApplicationInfo applicationInfo, long commandObjectId, boolean isInstall, String managedAppConfig);

    String getKioskPackage(Context context);

    boolean isLauncherlessMode(Context context);

    void requestUpdate(Context context, CommonConstants.UpdateTrigger updateTrigger, CommonConstants.UpdateMode updateMode, boolean isInitialHbt);

    String getAuthToken();

    String getDpcToken();

    boolean existsByCommandId(String commandId);

    String getWebsocketUrlSuffix(Context context);

    boolean hasPrivilegedAccess(Context context);

    boolean isPackageInstalled(Context context, String packageName);

    boolean applyCustomSettings(Context context, String customSettings);

    void clearPackageOverrides(Context context, String packageName);

    void markPackageDisabled(Context context, String packageName);

    void clearDisabledState(Context context, String packageName);

    boolean showPackage(Context context, String packageName);

    void onAppDataCleared(Context context, String packageName);

    void saveKioskAppName(Context context, String packageName);

    void setRemoteViewerLaunchPending(Context context, boolean pending);

    void updateDeviceName(Context context, String name, boolean isDeviceName);

    void updateBlueprint(Context context, String commandId, boolean groupUrlUpdated, String revisionId, boolean applyAll, AbstractExecuter.Callback callback);

    boolean canApplyBlueprint(Context context);

    boolean shouldSkipClearingAccounts(Context context);

    boolean isBrandingSupported(Context context);

    boolean isShutdownAnimationSupported(Context context);

    boolean removeWifiNetwork(Context context, String ssid);

    /** What getPendingCommands leaves out: the excluded names and the cap. */
    final class PendingQuery {
        /**
         * Static, so one setting applies to every implementation at once. volatile makes a new
         * array assigned on one thread visible to getPendingCommands on another. The empty default
         * excludes nothing.
         */
        static volatile String[] excluded = new String[0];
        /**
         * Integer.MAX_VALUE puts no practical limit on the result. A cap of 0 or below makes the
         * loop test fail at once, so getPendingCommands returns an empty list.
         */
        static volatile int cap = Integer.MAX_VALUE;
    }

    /** Names (upper snake case) that getPendingCommands leaves out. */
    default void excludeCommands(String[] names) {
        // Replaces the whole exclusion set rather than adding to it. The caller's array is stored
        // as given, without a copy, so later edits to that array change the filter. Names are
        // matched ignoring case, so their casing does not matter.
        PendingQuery.excluded = names;
    }

    /** The most commands getPendingCommands returns. */
    default void setPendingCap(int cap) {
        // The value is not range-checked, and it applies from the next getPendingCommands call.
        PendingQuery.cap = cap;
    }

    /** The stored commands, oldest first, without the excluded names, at most the cap. */
    default List<Command> getPendingCommands() {
        List<Command> commands = new java.util.ArrayList<>();
        // Reads the whole store once per call and filters it in memory.
        List<Command> stored = getAllCommands();
        // Walks from the last stored element back to the first, so the result is in the reverse of
        // getAllCommands order. The loop stops as soon as the cap is met, which keeps the entries
        // nearest the end. For example, stored A,B,C,D with cap 2 and nothing excluded gives D,C,
        // and excluding C's name gives D,B.
        for (int i = stored.size() - 1; i >= 0 && commands.size() < PendingQuery.cap; i--) {
            Command command = stored.get(i);
            boolean excluded = false;
            for (String name : PendingQuery.excluded) {
                // Checks every excluded name without stopping early. A command whose getName() is
                // null matches nothing and is kept, because equalsIgnoreCase returns false for a
                // null argument.
                excluded |= name.equalsIgnoreCase(command.getName());
            }
            if (!excluded) {
                commands.add(command);
            }
        }
        return commands;
    }
}
