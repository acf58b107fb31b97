/*
 * Applies a device-template custom-settings payload to the device: system, secure and global
 * settings, DPC params, managed app configurations, commands and scripts, in that fixed order,
 * followed by a device-config sync through DatabaseHelper. Each settings group is written through
 * the supervisor's remote service when SupervisorManager reports it usable, otherwise through
 * DevicePolicyManager (global and secure, API 21 and up) or Settings.System (system). Keys in
 * supervisorRequiredKeys found before the device is provisioned are not written; they are
 * collected in the per-instance settingsToStore and serialized with Gson into shared preferences.
 * Global roaming keys are first offered to an OEM config processor and skipped if it handles them.
 * Most per-key failures are logged without stopping later keys, while an exception thrown
 * synchronously out of a step reaches process(), which then returns false.
 */
package com.ralrilin.elrarex.branding;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.selvarex_monitoring.telemetry.IndependentProcessUtilsKt;
import com.ralrilin.elrarex.oemconfig.ConfigProcessor;
import com.ralrilin.elrarex.database.DatabaseHelper;
import com.ralrilin.elrarex.dpcparams.DpcParams;
import com.ralrilin.elrarex.manager.SupervisorManager;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;
import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair;
import com.ralrilin.elrarex.tasks.BluetoothAutoEnabler;
import com.ralrilin.elrarex.tasks.WifiAutoEnablerTask;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.LauncherUtils;
import com.ralrilin.elrarex.utils.NoNetworkFallbackAction;
import com.ralrilin.elrarex.utils.PersistDeviceSettings;
import com.ralrilin.elrarex.utils.UtilsSingleton;

import com.elrarex.knox.KnoxUtils;

import com.google.gson.Gson;

import io.selvarex.commons.PrefsHelper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Processor for {@link CustomSettings}
 */

public class CustomSettingsProcessor {

    private static final String TAG = "CustomSettingsProcessor";

    private final CustomSettings customSettings;
    private final Context context;
    /**
     * Collects the key pairs deferred until provisioning, across all three settings groups of this
     * instance, so every save serializes everything gathered so far, not just the current group.
     */
    private final CustomSettings settingsToStore = new CustomSettings();

    /**
     * Lazily built whitelists, cached statically and shared by all instances; their contents
     * depend on the SDK level when they are first built.
     */
    private static HashSet<String> globalSettingsKeys;
    private static HashSet<String> secureSettingsKeys;
    /**
     * Keys that every settings path defers, instead of writing, while DpcUtils.isProvisioned
     * returns false.
     */
    private static final HashSet<String> supervisorRequiredKeys =  new HashSet<>(Collections.singleton("display_density_forced"));
    /**
     * Global keys offered to the OEM ConfigProcessor before the normal write paths see them.
     */
    private static final HashSet<String> roamingSettingKeys = new HashSet<>(Collections.singleton("data_roaming"));

    /**
     * Whitelist used only by the DevicePolicyManager path; the supervisor path writes keys without
     * consulting it. Seven keys are always added; on API 23 and up the lockdown key makes eight,
     * and below API 23 five more keys make twelve.
     */
    private HashSet<String> getGlobalSettingsKeys() {
        if (globalSettingsKeys == null) {
            globalSettingsKeys = new HashSet<>();
            globalSettingsKeys.add(Settings.Global.ADB_ENABLED);
            globalSettingsKeys.add(Settings.Global.AUTO_TIME);
            globalSettingsKeys.add(Settings.Global.AUTO_TIME_ZONE);
            globalSettingsKeys.add(Settings.Global.DATA_ROAMING);
            globalSettingsKeys.add(Settings.Global.USB_MASS_STORAGE_ENABLED);
            globalSettingsKeys.add(Settings.Global.WIFI_SLEEP_POLICY);
            globalSettingsKeys.add(Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                globalSettingsKeys.add("wifi_device_owner_configs_lockdown");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                globalSettingsKeys.add(Settings.Global.BLUETOOTH_ON);
                globalSettingsKeys.add(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
                globalSettingsKeys.add(Settings.Global.MODE_RINGER);
                globalSettingsKeys.add(Settings.Global.NETWORK_PREFERENCE);
                globalSettingsKeys.add(Settings.Global.WIFI_ON);
            }
        }
        return globalSettingsKeys;
    }

    /**
     * Whitelist for the DevicePolicyManager secure path: three keys on API 21 and up, two below,
     * since SKIP_FIRST_USE_HINTS is added only from LOLLIPOP.
     */
    private HashSet<String> getSecureSettingsKeys() {
        if (secureSettingsKeys == null) {
            secureSettingsKeys = new HashSet<>();
            secureSettingsKeys.add(Settings.Secure.DEFAULT_INPUT_METHOD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                secureSettingsKeys.add(Settings.Secure.SKIP_FIRST_USE_HINTS);
            secureSettingsKeys.add(Settings.Secure.LOCATION_MODE);
        }
        return secureSettingsKeys;
    }

    /**
     * Submits each command specified in the custom settings to the command processor.
     */
    private void processCommands() {
        // Relies on getCommands() returning a non-null list; a null list would make isEmpty()
        // throw, and process() would then report failure and skip the remaining steps.
        if (customSettings == null || customSettings.getCommands().isEmpty()) {
            Logger.debug(TAG, "processCommands: no commands to process");
            return;
        }

        List<Map<String, String>> cmdStrMap = customSettings.getCommands();
        for (Map<String, String> strMap : cmdStrMap) {
            // Each map is turned into a Command and submitted to the shared CommandProcessor in
            // list order; this method does not wait for any command to run.
            Command cmd = Command.from(strMap);
            Logger.info(TAG, "processCommands: processing " + cmd + ", commandId = " + cmd.getCommandId());
            CommandProcessor.getInstance(context).submit(cmd);
        }
    }

    /**
     * Stores the DPC params and then runs the tasks that read them back, so setParams must come
     * before every call that follows it. A JSONException propagates to process(), which then skips
     * managed app configurations, commands, scripts and the config sync.
     */
    private void processDpcParams() throws JSONException {
        if (customSettings == null) {
            LoggerKt.logFailure("processDpcParams: custom settings is null",
                    FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config",
                            "DPC_PARAMS"));
            return;
        }
        // A null or empty params collection is a normal "nothing to do" case, logged at info level
        // rather than as a failure.
        if (customSettings.getDpcParams() == null || customSettings.getDpcParams().isEmpty()) {
            Logger.info(TAG, "processDpcParams: No DPC params to process");
            return;
        }

        // The params store is initialized before it is written, so that setParams has a backing
        // store on first use.
        DpcParams.initialize(context);
        DpcParams.setParams(context, customSettings.getDpcParams());
        // From here on, each task and utility re-reads the freshly stored params to decide whether
        // it needs to act, so they reflect this update.
        BluetoothAutoEnabler.performIfNeeded(context);
        WifiAutoEnablerTask.run(context);

        LauncherUtils.processSuspendExemptLaunchersDpcParam(context);
        NoNetworkFallbackAction.INSTANCE.registerFallbackIfApplicable(context);
        AppUtils.resyncApps();
        IndependentProcessUtilsKt.clearIndependentDbsIfNecessary(context);
        // Hands UtilsSingleton the full stored parameter set, not only the keys that arrived in
        // this payload.
        UtilsSingleton.INSTANCE.processDpcParams(context, DpcParams.getAllParams(context));

        // At most one vendor path runs: Knox takes precedence, and the C-SDK branch is considered
        // only when Knox is not supported. When activation is requested instead, params are not
        // applied in this call.
        if (KnoxUtils.isKnoxSupported()) {
            if (KnoxUtils.isKnoxActivated(context))
                // knox is already activated, apply the params directly
                KnoxUtils.applyDpcParams(context);
            else {
                KnoxUtils.activateKnox(context);
            }
        } else if (!CSDKUtils.isCSDKSupported(context)) {
            if (!CSDKUtils.isCSDKActivated(context)) {
                CSDKUtils.requestCSDKActivation(context);
            } else
                // C-SDK activated, apply the params directly
                CSDKUtils.processDpcParamPrefs(context);
        }
    }

    /**
     * Global settings go through three stages: OEM filtering, then the supervisor if functional,
     * otherwise DevicePolicyManager on API 21 and up; below that nothing is written.
     */
    private void processGlobalSettings() {
        if (customSettings == null || customSettings.getSettings() == null
                || customSettings.getSettings().getGlobal() == null) {
            LoggerKt.logFailure("processGlobalSettings: settings invalid or absent",
                    FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config",
                            "Global Settings"));
            return;
        }

        // Filtering happens before the write path is chosen, so a roaming key already applied by
        // the OEM processor is not written a second time.
        List<KeyPair> globalSettingsWithoutHandledKeyPairs = filterHandledGlobalSettings(customSettings.getSettings().getGlobal());

        if (SupervisorManager.isSupervisorFunctional(context)) {
            // The writes happen inside the callback, so the provisioning check and the deferred
            // save run whenever the supervisor delivers the injector.
            SupervisorManager.getInstance(context).requestRemoteService(injector -> {
                if (injector != null) {
                    for (KeyPair keyPair : globalSettingsWithoutHandledKeyPairs) {
                        try {
                            // Deferral is decided per key with the provisioning state read at that
                            // moment; deferred keys skip the write but are saved after the loop.
                            if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                                storeToProcessAfterProvisioning(keyPair,"GlobalSettings");
                                continue;
                            }
                            Logger.info(TAG, "processGlobalSettings: setting " + keyPair.getKey() + " to " + keyPair.getValue() + " with supervisor");
                            injector.putGlobalString(keyPair.getKey(), keyPair.getValue());
                        } catch (Throwable ex) {
                            LoggerKt.logFailureThrowable("processGlobalSettings: failed to set " + keyPair.getKey() + " to " + keyPair.getValue() + " with supervisor", ex,
                                    FailureEvents.bindRemoteCommunicationFailure(TAG, "Update Device Config", "Global Settings"));
                        }
                    }

                    // Saves after the loop so one preferences write covers all keys deferred in
                    // this pass.
                    saveToProcessAfterProvisioning();

                } else {
                    // A null injector means nothing in this group is written or saved, and no
                    // fallback to DevicePolicyManager is attempted.
                    LoggerKt.logFailure("processGlobalSettings: unable to get binder to modify secure settings",
                            FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                                    "Global Settings"));
                }
            });
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // DevicePolicyManager.setGlobalSetting requires API 21, hence the LOLLIPOP guard on
            // this branch.
            processGlobalSettingsRegular(globalSettingsWithoutHandledKeyPairs);
        } else {
            LoggerKt.logFailure("processGlobalSettings: operation not supported on this device.",
                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                            "Global Settings"));
        }
    }

    /**
     * Writes whitelisted global keys through DevicePolicyManager as the admin component; keys
     * outside the whitelist are logged and skipped.
     */
    private void processGlobalSettingsRegular(List<KeyPair> globalSettingsWithoutHandledKeyPairs) {
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        ComponentName admin = DpcUtils.getAdminComponent(context);

        // Returning here also skips the deferred save, so keys deferred earlier in this instance
        // are not persisted by this call.
        if (dpm == null) {
            LoggerKt.logFailure("processGlobalSettingsRegular: dpm is dead",
                    FailureEvents.systemAccessFailure(TAG, "Update Device Config",
                            "Global Settings"));
            return;
        }

        HashSet<String> validKeys = getGlobalSettingsKeys();
        for (KeyPair keyPair : globalSettingsWithoutHandledKeyPairs) {
            // Example: with "data_roaming" and an unknown key "foo", the first is written (or
            // deferred) and "foo" is logged as unsupported.
            if (validKeys.contains(keyPair.getKey())) {
                if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                    storeToProcessAfterProvisioning(keyPair,"GlobalSettings");
                    continue;
                }
                Logger.info(TAG, "processGlobalSettingsRegular: setting " + keyPair.getKey() + " to " + keyPair.getValue() + " with dpm");
                dpm.setGlobalSetting(admin, keyPair.getKey(), keyPair.getValue());
            } else {
                LoggerKt.logFailure("processGlobalSettingsRegular: setting key " + keyPair.getKey() + " not supported",
                        FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config", "Global Settings"));
            }
        }

        saveToProcessAfterProvisioning();
    }

    /**
     * Returns the global pairs the OEM processor did not apply. Only roaming keys are offered to
     * it, and a pair is dropped only if processGlobalConfig returns true. Example: [data_roaming,
     * adb_enabled] with roaming handled gives [adb_enabled]. With no processor for the device, the
     * input list itself is returned unchanged.
     */
    private List<KeyPair> filterHandledGlobalSettings(List<KeyPair> globalSettings) {
        ConfigProcessor configProcessor = OemSettingsProcessor.createProcessor(context);
        if (configProcessor == null)
            return globalSettings;

        List<KeyPair> result = new ArrayList<>();
        for (KeyPair globalSetting : globalSettings) {
            boolean handled = false;
            if (roamingSettingKeys.contains(globalSetting.getKey()))
                handled = configProcessor.processGlobalConfig(globalSetting);
            if (handled)
                continue;
            result.add(globalSetting);
        }
        return result;
    }

    /**
     * A missing managed-app block is treated as normal and logged at info level, not as a failure.
     */
    private void processManagedAppConfigurations() {
        if (customSettings == null || customSettings.getManagedAppConfigurations() == null) {
            Logger.info(TAG, "processManagedAppConfigurations: no configs found");
            return;
        }

        // Catching Throwable here keeps a failing app configuration from aborting commands,
        // scripts and the config sync that follow.
        try {
            ManagedAppConfigurationsProcessor processor =
                    new ManagedAppConfigurationsProcessor(context,
                            customSettings.getManagedAppConfigurations());
            processor.process();
        } catch (Throwable ex) {
            LoggerKt.logFailureThrowable("processManagedAppConfigurations", ex,
                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                            "Manage App Config"));
        }
    }

    private void processScripts() {
        // Like processCommands, this expects getScripts() to be non-null whenever customSettings
        // is.
        if (customSettings == null || customSettings.getScripts().isEmpty()) {
            Logger.debug(TAG, "processCommands: no scripts to process");
            return;
        }

        Logger.info(TAG, "processScripts: processing scripts");

        ScriptProcessor sp = new ScriptProcessor(context, customSettings.getScripts());
        sp.process();
    }

    /**
     * Unlike the global path, secure settings get no OEM filtering; the list is used as delivered.
     * The supervisor is chosen with isSupervisorCapable, a different check from the global path's
     * isSupervisorFunctional.
     */
    private void processSecureSettings() {
        if (customSettings == null || customSettings.getSettings() == null
                || customSettings.getSettings().getSecure() == null) {
            LoggerKt.logFailure("processSecureSettings: settings invalid or absent",
                    FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config",
                            "Security Settings"));
            return;
        }

        List<KeyPair> secureSettingsWithoutHandledKeyPairs = customSettings.getSettings().getSecure();

        if (SupervisorManager.isSupervisorCapable(context)) {
            SupervisorManager.getInstance(context).requestRemoteService(injector -> {
                if (injector != null) {
                    // Each key is deferred or written independently, and a Throwable from one
                    // write is logged so the loop continues with the next key.
                    for (KeyPair keyPair : secureSettingsWithoutHandledKeyPairs) {
                        try {
                            if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                                storeToProcessAfterProvisioning(keyPair,"SecureSettings");
                                continue;
                            }
                            Logger.info(TAG, "processSecureSettings: setting " + keyPair.getKey() + " to " + keyPair.getValue() + " with supervisor");
                            injector.putSecureString(keyPair.getKey(), keyPair.getValue());
                        } catch (Throwable ex) {
                            LoggerKt.logFailureThrowable("processSecureSettings: failed to set " + keyPair.getKey() + " to " + keyPair.getValue() + " with supervisor", ex,
                                    FailureEvents.bindRemoteCommunicationFailure(TAG, "Update Device Config", "Security Settings"));
                        }
                    }

                    saveToProcessAfterProvisioning();
                } else {
                    // A null injector leaves the whole secure group unwritten and unsaved; no
                    // DevicePolicyManager fallback is tried.
                    LoggerKt.logFailure("processSecureSettings: unable to get binder to modify secure settings",
                            FailureEvents.bindRemoteCommunicationFailure(TAG, "Update Device Config",
                                    "Security Settings"));
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // DevicePolicyManager.setSecureSetting requires API 21, hence the LOLLIPOP guard.
            processSecureSettingsRegular(secureSettingsWithoutHandledKeyPairs);
        } else {
            LoggerKt.logFailure("processSecureSettings: operation not supported on this device",
                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                            "Security Settings"));
        }
    }

    /**
     * Mirrors processGlobalSettingsRegular with the secure whitelist and setSecureSetting.
     */
    private void processSecureSettingsRegular(List<KeyPair> secureSettingsWithoutHandledKeyPairs) {
        DevicePolicyManager dpm = DpcUtils.getDevicePolicyManager(context);
        ComponentName admin = DpcUtils.getAdminComponent(context);

        // Returning early here skips the deferred save as well.
        if (dpm == null) {
            LoggerKt.logFailure("processSecureSettingsRegular: dpm is dead",
                    FailureEvents.systemAccessFailure(TAG, "Update Device Config",
                            "Security Settings"));
            return;
        }

        HashSet<String> validKeys = getSecureSettingsKeys();
        for (KeyPair keyPair : secureSettingsWithoutHandledKeyPairs) {
            // Only keys in the secure whitelist are written, so with three allowed keys any other
            // key is logged as unsupported and skipped.
            if (validKeys.contains(keyPair.getKey())) {
                if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                    storeToProcessAfterProvisioning(keyPair,"SecureSettings");
                    continue;
                }
                Logger.info(TAG, "processSecureSettingsRegular: setting " + keyPair.getKey() + " to " + keyPair.getValue() + " with dpm");
                dpm.setSecureSetting(admin, keyPair.getKey(), keyPair.getValue());
            } else {
                LoggerKt.logFailure("processSecureSettingsRegular: setting key " + keyPair.getKey() + " not supported",
                        FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config", "Security Settings"));
            }
        }

        saveToProcessAfterProvisioning();
    }

    /**
     * System settings have no whitelist: every key is attempted through either the supervisor or
     * Settings.System.
     */
    private void processSystemSettings() {
        if (customSettings == null || customSettings.getSettings() == null
                || customSettings.getSettings().getSystem() == null) {
            LoggerKt.logFailure("processSystemSettings: settings invalid or absent",
                    FailureEvents.necessaryDataMissingFailure(TAG, "Update Device Config",
                            "System Settings"));
            return;
        }

        List<KeyPair> settings = customSettings.getSettings().getSystem();
        // The supervisor path is chosen with isSupervisorReady, a third readiness check distinct
        // from the global and secure ones.
        if (SupervisorManager.isSupervisorReady(context))
            processSystemSettingsWithSupervisor(settings);
        else
            processSystemSettingsRegular(settings);

        // Runs whichever path was taken, including when the regular path returned early for lack
        // of write permission.
        PersistDeviceSettings.INSTANCE.persistRotationSettings(context);
    }

    private void processSystemSettingsRegular(List<KeyPair> settings) {
        // Settings.System.canWrite exists only from API 23, so below that the writes are attempted
        // directly and any rejection surfaces as a caught exception per key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            LoggerKt.logFailure("processSystemSettings: permission to write system settings absent",
                    FailureEvents.systemAccessFailure(TAG, "Update Device Config",
                            "System Settings"));
            return;
        }

        for (KeyPair keyPair : settings) {
            if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                storeToProcessAfterProvisioning(keyPair,"SystemSettings");
                continue;
            }
            Logger.info(TAG, "processSystemSettingsRegular: setting " + keyPair.getKey() + " to " + keyPair.getValue());
            // Each write has its own try so a rejected key is logged and the loop continues with
            // the rest.
            try {
                Settings.System.putString(context.getContentResolver(), keyPair.getKey(), keyPair.getValue());
            } catch (Exception ex) {
                LoggerKt.logFailureThrowable("processSystemSettingsRegular: failed to set " + keyPair.getKey() + " to " + keyPair.getValue(), ex,
                        FailureEvents.systemAccessFailure(TAG, "Update Device Config", "System Settings"));
            }
        }

        saveToProcessAfterProvisioning();
    }

    /**
     * Writes system settings through the supervisor's injector, deferring supervisor-required keys
     * until provisioning.
     */
    private void processSystemSettingsWithSupervisor(final List<KeyPair> settings) {
        SupervisorManager.getInstance(context).requestRemoteService(injector -> {
            // Unlike the global and secure paths, a null injector falls back to the regular
            // Settings.System path instead of only logging.
            if (injector != null) {
                for (KeyPair keyPair : settings) {
                    try {
                        if (!DpcUtils.isProvisioned(context) && supervisorRequiredKeys.contains(keyPair.getKey())) {
                            storeToProcessAfterProvisioning(keyPair,"SystemSettings");
                            continue;
                        }
                        Logger.info(TAG, "processSystemSettingsWithSV: setting " + keyPair.getKey() + " to " + keyPair.getValue());
                        injector.putSystemString(keyPair.getKey(), keyPair.getValue());
                    } catch (Throwable ex) {
                        LoggerKt.logFailureThrowable("processSystemSettingsWithSV: failed to set " + keyPair.getKey() + " to " + keyPair.getValue(), ex,
                                FailureEvents.bindRemoteCommunicationFailure(TAG, "Update Device Config", "System Settings"));
                    }
                }

                saveToProcessAfterProvisioning();
            } else
                processSystemSettingsRegular(settings);
        });
    }

    /**
     * Persists only when at least one key was deferred or a settings type was recorded, since
     * getSettings() stays null until storeToProcessAfterProvisioning runs. The whole
     * settingsToStore object is serialized, so each call writes the complete accumulated set under
     * one preferences key.
     */
    private void saveToProcessAfterProvisioning() {
        if (settingsToStore.getSettings() != null) {
            Gson gson = new Gson();
            String processAfterProvisioningCustomSettings = gson.toJson(settingsToStore);
            Logger.debug(TAG, "saveCustomSettingsToProcessAfterProvisioning: " + processAfterProvisioningCustomSettings);
            PrefsHelper.getPreferences(context, "processAfterProvisioningCustomSettingsPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("processAfterProvisioningCustomSettings", processAfterProvisioningCustomSettings);
        }
    }

    /**
     * Appends a deferred pair to the list for its settings type, creating the Settings holder on
     * first use. The existing list is copied into a new ArrayList before appending, so the stored
     * list is always a fresh one. Example: two deferred global keys grow the global list from none
     * to one to two entries.
     */
    private void storeToProcessAfterProvisioning(KeyPair keyPair, String settingsType) {
        Logger.debug(TAG, "storeToProcessAfterProvisioning: " + settingsType +": " + keyPair.getKey() + ", " + keyPair.getValue());
        // The holder is created before the type is checked, so even an unknown settingsType leaves
        // getSettings() non-null and a later save still writes the object.
        if (settingsToStore.getSettings() == null)
            settingsToStore.setSettings(new com.ralrilin.elrarex.models.device_template.custom_settings.Settings());

        switch (settingsType) {
            case "GlobalSettings": {
                List<KeyPair> globalSettingsPairs = settingsToStore.getSettings().getGlobal();
                List<KeyPair> globalSettingsPairsToPut = (globalSettingsPairs == null) ?
                        new ArrayList<>() : new ArrayList<>(globalSettingsPairs);
                globalSettingsPairsToPut.add(keyPair);
                settingsToStore.getSettings().setGlobal(globalSettingsPairsToPut);
                break;
            }
            case "SecureSettings": {
                List<KeyPair> securePairs = settingsToStore.getSettings().getSecure();
                List<KeyPair> securePairsToPut = (securePairs == null) ?
                        new ArrayList<>() : new ArrayList<>(securePairs);
                securePairsToPut.add(keyPair);
                settingsToStore.getSettings().setSecure(securePairsToPut);
                break;
            }
            case "SystemSettings": {
                List<KeyPair> systemPairs = settingsToStore.getSettings().getSystem();
                List<KeyPair> systemPairsToPut = (systemPairs == null) ?
                        new ArrayList<>() : new ArrayList<>(systemPairs);
                systemPairsToPut.add(keyPair);
                settingsToStore.getSettings().setSystem(systemPairsToPut);
                break;
            }
            default: {
                Logger.error(TAG, "storeToProcessAfterProvisioning: Invalid settingsType passed");
            }
        }
    }

    /**
     * Keeps the application context rather than the caller's context; customSettings may be null,
     * which each step checks for itself.
     */
    public CustomSettingsProcessor(Context context, CustomSettings customSettings) {
        this.context = context.getApplicationContext();
        this.customSettings = customSettings;
    }

    /**
     * Process the given custom settings.
     * The commands, system/global/secure settings and the AppConfigs would be processed and dispatched
     * accordingly
     */
    public boolean process() {
        // Steps run in a fixed order with no dependency on each other's results; an exception
        // thrown directly out of any step skips every later step, including the config sync.
        try {
            processSystemSettings();
            processSecureSettings();
            processGlobalSettings();
            processDpcParams();
            processManagedAppConfigurations();
            processCommands();
            processScripts();
            // Reached only when every earlier step returned without throwing.
            DatabaseHelper.getInstance(context).syncDeviceConfig();
        } catch (Exception ex) {
            LoggerKt.logFailureThrowable("process: Exception caught", ex,
                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                            "Custom Settings"));
            // Returns false only for exceptions thrown synchronously by a step; failures logged
            // inside steps or supervisor callbacks still lead to true.
            return false;
        }

        return true;
    }

    /**
     * Process the given custom settings and restart the DPC
     */
    public void processAndRestartDpc() {
        // The failure is only logged; the dashboard is relaunched whether or not processing
        // succeeded.
        if (!process())
            LoggerKt.logFailure("processAndRestartDpc: processing custom settings failed",
                    FailureEvents.handledRuntimeExceptionFailure(TAG, "Update Device Config",
                            "Custom Settings"));

        DpcUtils.reLaunchDashboard(context);
    }
}
