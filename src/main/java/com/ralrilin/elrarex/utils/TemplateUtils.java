package com.ralrilin.elrarex.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.Constants;
import com.ralrilin.elrarex.models.device_template.App;
import com.ralrilin.elrarex.models.device_template.Application;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.models.device_template.DeviceSettings;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.device_template.custom_settings.CustomSettings;

import java.util.ArrayList;
import java.util.List;

import app.logging2.Logger;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

/**
 * The device template the server last sent, and the custom settings taken from it, kept as JSON in
 * the "templatePrefs" preferences.
 */
public class TemplateUtils {
    private static final String TAG = "TemplateUtils";
    private static final String PREFS = "templatePrefs";
    private static final String KEY_TEMPLATE = "deviceTemplate";
    private static final String KEY_CUSTOM_SETTINGS = "customSettings";

    private static SharedDataWrapper prefs(Context context) {
        return PrefsHelper.getPreferences(context, PREFS, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getStringOrDefault(key, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.errorWithThrowable(TAG, "read: stored " + key + " is not valid JSON", e);
            return null;
        }
    }

    /** Null until a template has been saved. */
    public static DeviceTemplate getCurrentTemplate(Context context) {
        return read(context, KEY_TEMPLATE, DeviceTemplate.class);
    }

    public static boolean saveTemplate(Context context, DeviceTemplate template) {
        if (template == null) {
            return false;
        }
        prefs(context).edit().putString(KEY_TEMPLATE, new Gson().toJson(template));
        return true;
    }

    public static CustomSettings getCustomSettings(Context context) {
        return read(context, KEY_CUSTOM_SETTINGS, CustomSettings.class);
    }

    public static void saveCustomSettings(Context context, CustomSettings customSettings) {
        prefs(context).edit().putString(KEY_CUSTOM_SETTINGS, new Gson().toJson(customSettings));
    }

    /** The time zone the current template asks for, or "" when there is none. */
    public static String getTemplateTimezone(Context context) {
        DeviceTemplate template = getCurrentTemplate(context);
        if (template == null || template.getTemplate() == null) {
            return "";
        }
        DeviceSettings settings = template.getTemplate().getDeviceSettings();
        String timezone = settings == null ? null : settings.getTimezoneString();
        return timezone == null ? "" : timezone;
    }

    private static ApplicationInfoDaoWrapper apps() {
        return ApplicationInfoDaoWrapper.getInstance(SelvarexApplication.getAppContext());
    }

    /** True when the template carries an application section. */
    public static boolean isApplicationTemplate(DeviceTemplate template) {
        return template != null && template.getTemplate() != null && template.getTemplate().getApplication() != null;
    }

    /** The template's application section when its app mode is kiosk, else null. */
    public static Application getKioskApplication(DeviceTemplate template) {
        if (!isApplicationTemplate(template)) {
            return null;
        }
        Application application = template.getTemplate().getApplication();
        return Constants.APP_MODE_KIOSK.equals(application.getAppMode()) ? application : null;
    }

    public static boolean isManagedGooglePlayDisabledInTemplate(Context context) {
        DeviceTemplate template = getCurrentTemplate(context);
        return isApplicationTemplate(template) && template.getTemplate().getApplication().isManagedGooglePlayDisabled();
    }

    /** True when the template lists an app whose installation rule is DURING (provisioning). */
    public static boolean hasAppsToInstallDuringProvisioning(DeviceTemplate template) {
        if (!isApplicationTemplate(template) || template.getTemplate().getApplication().getApps() == null) {
            return false;
        }
        for (App app : template.getTemplate().getApplication().getApps()) {
            if ("DURING".equals(app.getInstallationRule())) {
                return true;
            }
        }
        return false;
    }

    /** The apps of the list that come from Google Play (gPlay true) or from elsewhere (false). */
    public static List<ApplicationInfo> filterGooglePlayApps(List<ApplicationInfo> apps, boolean gPlay) {
        List<ApplicationInfo> result = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            if (Boolean.TRUE.equals(app.isGPlay()) == gPlay) {
                result.add(app);
            }
        }
        return result;
    }

    public static ArrayList<ApplicationInfo> getTemplateApps() {
        return apps().getTemplateApps();
    }

    public static ArrayList<ApplicationInfo> getAppsToInstallDuringProvisioning() {
        return apps().getDuringApps();
    }

    public static ArrayList<ApplicationInfo> getAppsToInstallPostProvisioning() {
        return apps().getPostApps();
    }

    public static int countAppsToInstallDuringProvisioning() {
        return apps().countDuringApps();
    }

    public static int countAppsToInstallDuringProvisioning(Context context) {
        return ApplicationInfoDaoWrapper.getInstance(context).countDuringApps();
    }
    /** Google Play apps to install during provisioning that are not installed yet. */
    public static int countPendingGoogleInstalls(Context context) {
        return countPending(context, getAppsToInstallDuringProvisioning(), null, null);
    }

    /** As countPendingGoogleInstalls, once the given package has been installed. */
    public static int countPendingGoogleInstallsForPackage(Context context, String installedPackage) {
        return countPending(context, getAppsToInstallDuringProvisioning(), null, installedPackage);
    }

    /** Google Play apps of the template, among the given packages, that are not installed yet. */
    public static int countPendingGPlayApps(Context context, List<String> packages) {
        return countPending(context, getTemplateApps(), packages, null);
    }

    /** As countPendingGPlayApps, once the given package has been installed. */
    public static int countPendingInstallsForPackage(Context context, String installedPackage, List<String> packages) {
        return countPending(context, getTemplateApps(), packages, installedPackage);
    }

    private static int countPending(Context context, List<ApplicationInfo> apps, List<String> packages, String installedPackage) {
        int pending = 0;
        for (ApplicationInfo app : filterGooglePlayApps(apps, true)) {
            String packageName = app.getPackageName();
            if (packageName != null && (packages == null || packages.contains(packageName)) && !packageName.equals(installedPackage)
                    && !AppUtils.isPackageInstalled(context, packageName)) {
                pending++;
            }
        }
        return pending;
    }
    /** Keeps the hash of the template's settings app password, which the settings app checks. */
    public static void hashTemplatePassword(Context context) {
        DevicePolicy policy = PolicyUtils.getTemplateDevicePolicy(context);
        String password = policy != null ? policy.getSettingsAppPassword() : null;
        if (password != null && !password.isEmpty()) {
            PrefsHelper.getPreferences(context, "esperSettingsAppPrefs", Context.MODE_PRIVATE).edit()
                    .putString("esperSettingsAppPasswordHash", DpcUtils.sha256Hash(password));
        }
    }

    /** Clears the flag that the home screen sets once the policy's apps are installed, so it checks them again. */
    public static void resetAppInstallFlags(Context context) {
        PrefsHelper.getPreferences(context, "localPolicyPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("policyAppsInstalled", false);
    }
}
