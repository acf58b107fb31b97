/*
 * Installs a list of application entries one at a time, moving to the next entry only after the
 * current one has been handled. start either reports an empty list as an immediate success or
 * signals the step and hands the first entry to installApp; on API 21 and above this action is
 * passed to AppUtils.checkRemoteViewerUpdates instead of being run directly. installApp skips
 * entries flagged as GPlay, hands valid entries to InstallManager and records a message for
 * invalid ones, then calls itself again with apps.get(processedCount). The shared processedCount
 * acts as the index of the next entry, and resultMessages collects failure texts that onComplete
 * passes to the caller.
 */
package com.ralrilin.elrarex.branding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.alviza.installer.InstallManager;

import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.AppUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import com.google.gson.Gson;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppsProcessor {
    /**
     * True only when the entry and all five fields (package name, version code, URL, hash, min
     * SDK) are non-null; installApp uses this to decide between InstallManager and the
     * invalid-entry branch.
     */
    public static boolean isValidApp(ApplicationInfo app) {
        return app != null
                && app.getPackageName() != null
                && app.getVersionCode() != null
                && app.getUrl() != null
                && app.getHash() != null
                && app.getMinSdkVersion() != null;
    }

    private final Callback listener;
    private final Context context;
    private final List<ApplicationInfo> apps;
    /**
     * Index of the next entry in apps and count of entries handled so far; every branch of
     * installApp increments it exactly once before deciding whether to continue.
     */
    public int processedCount = 0;
    /**
     * Number of GPlay entries skipped so far, used in both progress texts so the GPlay and
     * uploaded-app counters stay separate.
     */
    public int gPlayInstalledCount = 0;
    /**
     * Accumulates failure and invalid-entry messages across the whole run and is passed as is to
     * onComplete.
     */
    private final List<String> resultMessages = new ArrayList<>();

    @SuppressLint("NewApi")
    public void start() {
        Runnable action = () -> {
            // An empty list completes at once with success and null messages, and onStepStarted is
            // not called.
            if (null != apps && apps.isEmpty()) {
                listener.onComplete(true, null);

            } else {
                listener.onStepStarted();

                if (null != apps && !apps.isEmpty()) {
                    installApp(apps.get(0));
                }
            }
        };

        if (CommonsUtils.getSdkVersion() >= 21) {
            AppUtils.checkRemoteViewerUpdates(context, action);
        } else {
            action.run();
        }
    }

    /**
     * Counts entries whose isGPlay is exactly Boolean.TRUE, so a null flag counts as not GPlay;
     * installApp recomputes it on every call.
     */
    public int countGPlayApps() {
        int gPlayAppCount = 0;

        for (ApplicationInfo appInfo : apps) {
            if (Boolean.TRUE.equals(appInfo.isGPlay())) {
                gPlayAppCount++;
            }
        }
        return gPlayAppCount;
    }

    /**
     * The test apps.size() >= processedCount + 1 means another entry exists; with 3 entries, after
     * the first processedCount is 1 and 3 >= 2 continues, after the third it is 3 and 3 >= 4 ends
     * the run.
     */
    public void installApp(final ApplicationInfo appInfo) {
        Logger.info("AppsProcessor", "Installing app: " + new Gson().toJson(appInfo));
        int gPlayAppCount = countGPlayApps();
        // GPlay entries are not installed here, only counted and reported; with 4 entries of which
        // 2 are GPlay, skipping the first gives "(1 / 2)".
        if (Boolean.TRUE.equals(appInfo.isGPlay())) {
            processedCount++;
            gPlayInstalledCount++;
            if (apps.size() >= processedCount + 1) {
                if (context != null && listener != null) {
                    listener.onProgress(context.getString(R.string.installing_gplay_app) + " (" + gPlayInstalledCount + " / " + gPlayAppCount + ")");
                }

                // The next entry is handled by a direct recursive call, so consecutive GPlay
                // entries nest on the same call stack.
                installApp(apps.get(processedCount));
            } else {
                listener.onComplete(true, resultMessages);
            }
        } else if (isValidApp(appInfo)) {
            InstallManager installManager = new InstallManager(context, 0, appInfo, new InstallManager.InstallCallback() {
                @Override
                public void onFailure(String message) {
                    resultMessages.add(message);

                    processedCount++;
                    // After a failure the run continues only if more entries remain and management
                    // is enabled and the device is provisioned; otherwise the remaining entries
                    // are not attempted and onComplete reports false.
                    if (apps.size() >= processedCount + 1 &&
                            CommonsUtils.isOnboardingAndManagementEnabled(context, false) &&
                            DpcUtils.isProvisioned(context)) {
                        installApp(apps.get(processedCount));
                    } else {
                        listener.onComplete(false, resultMessages);
                    }
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onSuccess() {
                    // Other components are told through a local broadcast that the app list
                    // changed, carrying the package name under "newInstalledAppPackageName".
                    Intent appReloadIntent = new Intent(CommonConstants.DpcEvent.RELOAD_APP_LIST.name());
                    appReloadIntent.putExtra("newInstalledAppPackageName", appInfo.getPackageName());
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(appReloadIntent);

                    processedCount++;
                    if (apps.size() >= processedCount + 1) {
                        if (context != null && listener != null) {
                            // Uploaded-app progress excludes GPlay entries: with 5 entries of
                            // which 2 are GPlay, after one GPlay skip and one successful install
                            // processedCount is 2 and the text is "(1 / 3)".
                            listener.onProgress(context.getString(R.string.installing_uploaded_app) + " (" + (processedCount - gPlayInstalledCount) + " / " + (apps.size() - gPlayAppCount) + ")");

                            installApp(apps.get(processedCount));
                        }
                    } else {
                        listener.onComplete(true, resultMessages);
                    }
                }
            }, -1L);
            installManager.run();
        } else {
            if (context != null) {
                // The message names the application so the caller can tell which entry lacked
                // fields.
                resultMessages.add(context.getString(R.string.invalid_app_or_insufficient_information, appInfo.getApplicationName()));
            }

            processedCount++;
            if (apps.size() >= processedCount + 1 &&
                    CommonsUtils.isOnboardingAndManagementEnabled(context, false) &&
                    DpcUtils.isProvisioned(context)) {
                installApp(apps.get(processedCount));
            } else {
                listener.onComplete(false, resultMessages);
            }
        }
    }

    /**
     * Built only through Builder; the list, callback and context are the builder's references.
     */
    private AppsProcessor(AppsProcessor.Builder builder) {
        apps = builder.getApps();
        listener = builder.getCallback();
        context = builder.getContext();
    }

    /**
     * Context is required up front; apps and callback stay null unless their setters are called
     * before build.
     */
    public static class Builder {
        private List<ApplicationInfo> apps;
        private Callback listener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AppsProcessor build() {
            return new AppsProcessor(this);
        }

        public Callback getCallback() {
            return listener;
        }

        public List<ApplicationInfo> getApps() {
            return apps;
        }

        public Context getContext() {
            return context;
        }

        public Builder setCallback(Callback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setApps(List<ApplicationInfo> apps) {
            this.apps = apps;
            return this;
        }
    }

    /**
     * onProgress receives ready-formatted text; onComplete reports whether the run ended without a
     * stopping failure, with null messages for an empty list.
     */
    public interface Callback {
        void onStepStarted();
        void onComplete(boolean success, List<String> resultMessages);
        void onProgress(String progress);
    }
}
