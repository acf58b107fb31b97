/*
 * Runs the provisioning flow driven by a downloaded device template. loadTemplate takes the saved
 * template or fetches it with retries, then stores it and its custom settings inside a database
 * transaction. addAFWAccount clears existing accounts, may add a managed work account with
 * retries, and then calls installApps on the default executor. installApps applies the permission
 * policy and starts AppsProcessor, whose listener from createInstallListener runs branding and
 * then processPolicyAndSettings before reporting success. Progress reaches the caller at 20, 25,
 * 61 and 75 percent, and every step after loading reads the saved template, so loadTemplate must
 * have succeeded first.
 */
package com.ralrilin.elrarex.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alviza.installer.InstallStateHolder;
import com.google.android.apps.work.dpcsupport.AndroidForWorkAccountSupport;
import com.google.android.apps.work.dpcsupport.WorkAccountAddedCallback;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.security.AppListFilter;
import com.ralrilin.elrarex.api.EnterpriseApi;
import com.ralrilin.elrarex.branding.AppsProcessor;
import com.ralrilin.elrarex.branding.BrandingProcessor;
import com.ralrilin.elrarex.branding.CustomSettingsProcessor;
import com.ralrilin.elrarex.branding.DevicePolicyProcessor;
import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.branding.PhonePolicyProcessor;
import com.ralrilin.elrarex.branding.SecurityPolicyProcessor;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.models.device_template.DeviceSettings;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.device_template.Template;
import com.ralrilin.elrarex.models.device_template.blueprint.Brand;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.elrarex.utils.TemplateUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.elrarex.R;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TemplateUpdateTask {
    private Bundle extras;
    private String templateUrl;
    /**
     * Counts retries of adding the work account; addAFWAccount resets it to 0 on each call, and
     * only its failure callback changes it.
     */
    private int afwRetryCount;

    private Context context;
    /**
     * The activity is passed to removeAccount in clearExistingAccounts, while context holds the
     * application context used everywhere else.
     */
    private Activity activity;

    public TemplateUpdateTask(Activity activity, Bundle extras) {
        // extras must not be null, since getString is called on it directly; the template URL is
        // read once here.
        this.templateUrl = extras.getString("templateUrl");

        this.extras = extras;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.afwRetryCount = 0;
    }

    public interface ResultCallback {
        void onResult(boolean success, String errorMessage);
    }

    public interface AfwFailureCallback {
        void onFailure(WorkAccountAddedCallback.Error error);
    }

    /**
     * onComplete is forwarded from AppsProcessor's onStepStarted rather than sent when the flow
     * ends; the end of the flow is reported through onResult.
     */
    public interface TemplateCallback {
        void onProgress(int percentage, String message);
        void onResult(boolean success, String errorMessage);

        void onAppsResolved(List<ApplicationInfo> appsList);

        void onComplete();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void clearExistingAccounts() {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            Logger.debug("TemplateUpdateTask", "clearExistingAccounts: " + account.name);
            try {
                accountManager.removeAccount(account,
                        activity,
                        accountManagerFuture -> Logger.debug("TemplateUpdateTask", "clearExistingAccounts: " + accountManagerFuture.isDone()),
                        null);
                Logger.debug("TemplateUpdateTask", "clearExistingAccounts: " + account.name + ": cleared");
            } catch (RuntimeException e) {
                Logger.debugWithThrowable("TemplateUpdateTask", "clearExistingAccounts: " + account.name, e);
            }
        }
    }

    /**
     * Failure is reported only when the template has apps to install during provisioning and not
     * every install succeeded; with no such apps, install errors are ignored. Errors are sent as
     * the list's toString, for example "[a, b]", or "" when the list is null.
     */
    public AppsProcessor.Callback createInstallListener(DeviceTemplate template, TemplateCallback callback) {
        return new AppsProcessor.Callback() {
            @Override
            public void onComplete(boolean allSuccess, List<String> errorMsgs) {
                // If any of the must-install apps failed to install, report failure with the error messages.
                if (TemplateUtils.hasAppsToInstallDuringProvisioning(template) && !allSuccess) {
                    callback.onResult(false, errorMsgs != null ? errorMsgs.toString() : "");
                } else {
                    if (context != null) {
                        callback.onProgress(75, context.getString(R.string.applying_settings_and_policies));
                    }
                    // Branding runs with the lock screen allowed and defaults not preserved. Its
                    // own failure message is passed straight to the caller, and policies and
                    // settings are then skipped.
                    Brand brand = template.getTemplate().getBrand();
                    BrandingProcessor.Builder builder = new BrandingProcessor.Builder(context);
                    builder.setBrand(brand);
                    builder.setLockScreenAllowed(true);
                    builder.setPreserveDefaults(false);
                    builder.setCallback((success, errorMessage) -> {
                                if (success) {
                                    ExecutorUtils.runDefault(() -> {
                                        // Policies and settings are applied on the default
                                        // executor before success is reported, so success means
                                        // they have already been processed.
                                        processPolicyAndSettings(template);
                                        callback.onResult(true, null);
                                    });
                                } else {
                                    callback.onResult(false, errorMessage);
                                }
                            });
                    BrandingProcessor branding = builder.build();
                    branding.processBranding();
                }
            }

            @Override
            public void onStepStarted() {
                callback.onComplete();
            }

            @Override
            public void onProgress(String message) {
                // Every install message is reported at a fixed 61 percent, between the 25 from
                // installApps and the 75 set above.
                callback.onProgress(61, message);
            }
        };
    }

    /**
     * With a saved template already present, no request is made and the callback runs
     * synchronously with success.
     */
    public void loadTemplate(ResultCallback callback) {
        DeviceTemplate template = TemplateUtils.getCurrentTemplate(context);
        if (template != null) {
            Logger.debug("TemplateUpdateTask", "load: using saved template");
            callback.onResult(true, null);
            return;
        }
        HttpClientFactory.getClient(CommonsUtils
                .getEnvironmentBaseUrl(extras)).create(EnterpriseApi.class)
                .getTemplate(CommonsUtils.buildAuthorizationHeader(extras), templateUrl)
                .enqueue(new Callback<DeviceTemplate>() {
                    // This counter lives on the callback object, and the same object is re-queued,
                    // so retries add up across attempts: at most 3 retries, 4 attempts in all.
                    // Network failures and non-2xx responses share it, for example one timeout and
                    // then three 500 responses reach the final error after 4 attempts.
                    int count = 0;

                    @Override
                    public void onFailure(Call<DeviceTemplate> call, Throwable t) {
                        t.printStackTrace();
                        if (count < 3) {
                            count++;
                            // clone is needed because a Retrofit Call can be executed only once.
                            call.clone().enqueue(this);
                        } else {
                            callback.onResult(false, t.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call<DeviceTemplate> call, Response<DeviceTemplate> response) {
                        if (response.isSuccessful()) {
                            // A 2xx response with no body or no template is not retried; it fails
                            // at once.
                            if (response.body() == null || response.body().getTemplate() == null) {
                                LoggerKt.logFailure(
                                        "load: invalid template data received",
                                        FailureEvents.networkCallExecutionFailure("TemplateUpdateTask", "Provisioning", "Load Template"));
                                callback.onResult(false, "Invalid template data received.");
                                return;
                            }

                            // Save template inside a database transaction
                            ApplicationInfoDaoWrapper
                                    .getDatabase(context)
                                    .runInTransaction(() -> {
                                        // The callback is called inside the transaction body, so
                                        // the caller's handler runs before the transaction ends.
                                        boolean saved = TemplateUtils.saveTemplate(context, response.body());
                                        if (saved) {
                                            // Save custom settings
                                            CustomSettings customSettings = response.body().getTemplate().getCustomSettingsConfig();
                                            if (customSettings != null) {
                                                TemplateUtils.saveCustomSettings(context, customSettings);
                                            } else {
                                                Logger.info("TemplateUpdateTask", "load: no custom settings defined for this template");
                                            }
                                            callback.onResult(true, null);
                                        } else {
                                            callback.onResult(false, "Failed to save template");
                                        }
                                    });
                        } else {
                            // retry
                            if (count < 3) {
                                count++;
                                call.clone().enqueue(this);
                            } else {
                                // After the retries run out, a non-2xx response gives this fixed
                                // message, whereas a network failure passes on the throwable's
                                // message.
                                callback.onResult(false, "Failed to fetch template");
                            }
                        }
                    }
                });
    }

    public void installApps(TemplateCallback callback) {
        DeviceTemplate template = TemplateUtils.getCurrentTemplate(context);
        if (template == null) {
            callback.onResult(false, "Invalid Template");
            return;
        }

        if (context != null) {
            callback.onProgress(25, context.getString(R.string.installing_apps));
        }

        SecurityPolicy security = template.getTemplate().getSecurityPolicy();
        // The permission policy is applied before any install, so the apps installed below receive
        // permissions under that policy.
        SecurityPolicyProcessor.applyPermissionPolicyIfSupported(context, security);

        List<ApplicationInfo> appsToInstall = TemplateUtils.getAppsToInstallDuringProvisioning();

        // The processor gets only the filtered list, but onAppsResolved below receives the
        // unfiltered appsToInstall.
        List<ApplicationInfo> filteredApps = AppListFilter.syncAppsWithInstalled(this.context, appsToInstall, "TemplateUpdateTask");

        Logger.debug("TemplateUpdateTask", "appsToBeInstalled: " + filteredApps);
        AppsProcessor.Builder builder = new AppsProcessor.Builder(context);
        builder.setApps(filteredApps);
        builder.setCallback(createInstallListener(template, callback));
        AppsProcessor appsProcessor = builder.build();
        // The caller learns the app list before installation starts, so it can show it before any
        // progress arrives from AppsProcessor.
        callback.onAppsResolved(appsToInstall);
        appsProcessor.start();
    }

    /**
     * Stands apart from the main flow and has no callback; with no saved template it logs a
     * failure event and returns without changes.
     */
    public void processNetworkSettings() {
        DeviceTemplate template = TemplateUtils.getCurrentTemplate(context);
        if (template == null) {
            LoggerKt.logFailure(
                    "processNetworkSettings: invalid template",
                    FailureEvents.necessaryDataMissingFailure("TemplateUpdateTask", "Provisioning", "Load Template"));
            return;
        }
        DeviceSettings deviceSettings = template.getTemplate().getDeviceSettings();
        DeviceSettingProcessor settingProcessor = new DeviceSettingProcessor(deviceSettings, context);
        Logger.debug("TemplateUpdateTask", "Changing network configs");
        settingProcessor.processNetworkSettings();
    }

    /**
     * Applies the template in a fixed order: device policy, security policy, device settings,
     * stored custom settings, then the phone policy. getDevicePolicy must return non-null, since
     * its password is read directly. The hash is written back into the template object passed in.
     */
    public void processPolicyAndSettings(DeviceTemplate template) {
        Template temp = template.getTemplate();
        DevicePolicy devicePolicy = temp.getDevicePolicy();

        String settingsAppPassword = devicePolicy.getSettingsAppPassword();

        // Hash the password before saving if it is not null or empty
        if (!TextUtils.isEmpty(settingsAppPassword)) {
            String hashedPassword = DpcUtils.sha256Hash(settingsAppPassword);
            devicePolicy.setSettingsAppPassword(hashedPassword);
        }

        // Process Device Policy
        DevicePolicyProcessor policyProcessor = new DevicePolicyProcessor(devicePolicy, context);
        policyProcessor.processPolicy();

        // Process Security Policy
        SecurityPolicy security = temp.getSecurityPolicy();
        SecurityPolicyProcessor secProcessor = new SecurityPolicyProcessor(security, context);
        secProcessor.apply();

        // Process Device Settings
        DeviceSettings deviceSettings = temp.getDeviceSettings();
        DeviceSettingProcessor settingProcessor = new DeviceSettingProcessor(deviceSettings, context);
        settingProcessor.processDeviceSettings();

        // Process custom settings
        CustomSettings customSettings = TemplateUtils.getCustomSettings(context);
        if (customSettings != null) {
            CustomSettingsProcessor customSettingsProcessor = new CustomSettingsProcessor(context, customSettings);
            customSettingsProcessor.process();
        } else {
            Logger.info("TemplateUpdateTask", "processPolicyAndSettings: custom settings not available");
        }

        PhonePolicy phonePolicy = temp.getPhonePolicy();
        PhonePolicyProcessor phonePolicyProcessor = new PhonePolicyProcessor(phonePolicy, context);
        phonePolicyProcessor.savePolicy();
    }

    /**
     * The progress step is skipped when context is null. A NullPointerException from clearing
     * accounts is logged and the flow continues. On every path that does not end in
     * failureCallback, installApps is the next step.
     */
    public void addAFWAccount(ComponentName adminComponentName, TemplateCallback callback, AfwFailureCallback failureCallback) {
        afwRetryCount = 0;
        String authToken = extras.getString("googleUserAuthToken");

        if (context != null) {
            callback.onProgress(20, context.getString(R.string.adding_afw_account));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                clearExistingAccounts();
            } catch (NullPointerException e) {
                Logger.error("TemplateUpdateTask", "addAFWAccount :error in clearExistingAccounts " + e);
            }
        }

        // Enrollment needs a Google EMM and an unrestricted device, plus Play services and API 23
        // or later; any other case skips the account and goes straight to installApps.
        boolean shouldEnrollInAfw = DpcUtils.isGoogleEmmAvailable(context) && DpcUtils.isDeviceUnrestricted(context);
        if (shouldEnrollInAfw) {
            if (DpcUtils.isGooglePlayServicesAvailable(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndroidForWorkAccountSupport dpcSupport = new AndroidForWorkAccountSupport(context, adminComponentName);
                dpcSupport.addAndroidForWorkAccount(authToken, new WorkAccountAddedCallback() {
                    @Override
                    public void onAccountReady(Account account, String token) {
                        InstallStateHolder.active = false;

                        // Block management (and so removal) of the added account
                        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                                .getSystemService(Context.DEVICE_POLICY_SERVICE);

                        if (devicePolicyManager != null) {
                            // Disabling management of the added account's type keeps the user from
                            // removing it; this is skipped when no DevicePolicyManager is
                            // returned.
                            devicePolicyManager
                                    .setAccountManagementDisabled(DpcUtils.getAdminComponent(context),
                                            account.type,
                                            true);
                        }

                        // Installation moves to the default executor instead of running on the
                        // account callback.
                        ExecutorUtils.runDefault(() -> installApps(callback));
                    }

                    @Override
                    public void onFailure(WorkAccountAddedCallback.Error error) {
                        Logger.error("TemplateUpdateTask", "addAFWAccount" + " :- " + (error != null ? error.toString() : ""));
                        LoggerKt.logFailure(
                                "AndroidForWorkAccount addition Failed, error: " + (error != null ? error.toString() : ""),
                                FailureEvents.systemAccessFailure("TemplateUpdateTask", "Provisioning", "AFW") );
                        // The same callback is re-submitted, so the counter carries across
                        // attempts. Failures one to three re-submit while the count goes 0, 1, 2
                        // and then becomes 1, 2, 3; the fourth failure sees 3 and calls
                        // failureCallback, and installApps is never reached.
                        if (afwRetryCount < 3) {
                            dpcSupport.addAndroidForWorkAccount(authToken, this);
                            afwRetryCount++;
                        } else {
                            failureCallback.onFailure(error);
                        }
                    }
                });
            } else {
                ExecutorUtils.runDefault(() -> installApps(callback));
            }
        } else {
            Logger.debug("TemplateUpdateTask", "skipping AFW account addition");
            ExecutorUtils.runDefault(() -> installApps(callback));
        }
    }
}
