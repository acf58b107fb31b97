/*
 * Finds a provisioning config and keeps it in a private preferences store as JSON. Lookup runs
 * from the saved config, to a config.json file on the device, to a remote fetch. The remote fetch
 * asks the endpoint locator for an endpoint, prompts for a PIN if needed, then turns a template
 * lookup into an admin extras bundle. A valid config from the file or the remote path is saved
 * together with its environment and custom IMEI, which the getters read back. The onboarding
 * variant stops after the file step, and scanned QR JSON goes through the same parse and save.
 */
package com.ralrilin.provisioning;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralrilin.autoprovision.models.ElsResponse;
import com.ralrilin.autoprovision.models.Endpoint;
import com.ralrilin.api.services.EnterpriseApiFactory;
import com.ralrilin.api.services.EnterpriseApi;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.models.login_models.LoginResponse;
import com.ralrilin.elrarex.models.provisioning_models.AdminExtrasBundle;
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningConfig;
import com.ralrilin.elrarex.utils.DpcUtils;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.commons.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.Response;

/**
 * Handles provisioning config reading, switching between local file, ELS, last saved config etc.
 */
public class ProvisioningConfigUtils {
    private static final String TAG = "ConfigUtils";
    private static final String PREFS_NAME_PROVISIONING_CONFIG = "PROVISIONING_CONFIG";
    private static final String CONFIG_JSON = "CONFIG_JSON";
    private static final String CONFIG_JSON_ENVIRONMENT = "CONFIG_JSON_ENVIRONMENT";
    private static final String CONFIG_JSON_CUSTOM_IMEI1 = "CONFIG_JSON_CUSTOM_IMEI1";

    /**
     * The saved config comes first; fetchConfig returns it unchanged when its payload is valid.
     */
    static ProvisioningConfig loadConfig(Context context) {
        ProvisioningConfig config = loadSavedConfig(context);
        config = fetchConfig(context, config);

        return config;
    }

    /**
     * Returns the first config with a valid payload, or null when the remote step also fails. A
     * local file without a valid payload is still handed to the remote step, because its
     * credentials decide how to authenticate. Example: with no saved config and a file holding a
     * cloud username and password but no payload, the remote fetch logs in with them and the
     * result is saved.
     */
    public static ProvisioningConfig fetchConfig(Context context, ProvisioningConfig config) {
        // first, try to find a valid config payload from the persisted config
        if (config != null && config.hasValidPayload()) {
            Logger.debug(TAG, "fetchConfigWithPayload: found persisted payload");
            return config;
        }

        // now, try to find it from local
        ProvisioningConfig localConfig = fetchFromLocal(context);
        if (localConfig != null && localConfig.hasValidPayload()) {
            Logger.debug(TAG, "fetchConfigWithPayload: Provisioning Method: Valid Config: ADB");
            Logger.debug(TAG, "fetchConfigWithPayload: local config has valid payload");
            saveConfig(context, localConfig);
            return localConfig;
        }

        // With no file at all, an empty config lets the remote step go on using only an auth token
        // or a PIN.
        if (localConfig == null) {
            Logger.debug(TAG, "fetchConfigWithPayload: creating a placeholder config");
            localConfig = new ProvisioningConfig();
        }
        ProvisioningConfig resultConfig =  fetchFromRemote(context, localConfig);
        if(resultConfig == null) {
            Logger.debug(TAG, "fetchConfigWithPayload: failed to fetch from endpoint");
            return null;
        }
        Logger.debug(TAG, "fetchConfigWithPayload: Provisioning Method: Payload Fetched from remote not null: IMEI");
        saveConfig(context, resultConfig);
        return resultConfig;
    }

    /**
     * Unlike fetchConfig there is no remote step. The file's config is returned even when it is
     * invalid for onboarding, or null when there is no file, and it is saved only when valid.
     */
    public static ProvisioningConfig fetchConfigForOnboarding(Context context) {
        // first, try to find a valid config payload from the persisted config
        ProvisioningConfig config = loadSavedConfig(context);
        if (config != null && config.hasValidPayloadForOnboarding()) {
            Logger.debug(TAG, "fetchConfigWithPayloadForOnboarding: found persisted payload");
            return config;
        }

        // now, try to find it from local
        ProvisioningConfig localConfig = fetchFromLocal(context);

        if (localConfig != null && localConfig.hasValidPayloadForOnboarding()) {
            Logger.debug(TAG, "fetchConfigWithPayloadForOnboarding: Provisioning Method: Valid Config: ADB");
            Logger.debug(TAG, "fetchConfigWithPayloadForOnboarding: local config has valid payload");
            saveConfig(context, localConfig);
        }
        return localConfig;
    }

    /**
     * Checks three places in order and parses the first file that exists: the app's external files
     * dir, then /system/etc, then the public Downloads folder. A missing file or any read or parse
     * failure gives null.
     */
    static ProvisioningConfig fetchFromLocal(Context context) {
        Logger.debug(TAG, "fetchFromLocal: looking into external");
        File configFile;
        String downloadsFilePath;
        try {
            downloadsFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/config.json";
        }catch (Exception e){
            Logger.errorWithThrowable(TAG, "fetchFromLocal: exception", e);
            downloadsFilePath = "";
        }
        String filePath = context.getExternalFilesDir(null) + "/config.json";
        configFile = new File(filePath);

        if (!configFile.isFile()) {
            Logger.debug(TAG, "fetchFromLocal: looking into system");
            configFile = new File("/system/etc/config.json");
        }

        if (!configFile.isFile()) {
            Logger.debug(TAG, "fetchFromLocal: looking into download folder");
            configFile = new File(downloadsFilePath);
        }

        if (configFile.isFile()) {
            try (InputStream configInputStream = new FileInputStream(configFile)) {
                ProvisioningConfig config = readConfigStream(configInputStream);
                Logger.debug(TAG, "fetchFromLocal: success: " + (config != null));
                // The admin extras bundle is remapped before the config leaves this method.
                if (config != null && config.getAdminExtrasBundle() != null) {
                    config.getAdminExtrasBundle().remapBundle();
                }
                return config;
            } catch (IOException | RuntimeException e) {
                Logger.debug(TAG, "fetchFromLocal: " + e);
            }
        } else {
            Logger.debug(TAG, "fetchFromLocal: config absent");
        }
        return null;
    }


    /**
     * An auth token in the response is preferred over config credentials; with neither, the result
     * is null. The payload is remapped and set on the passed config, which is changed even if
     * validation then fails. IOException from the credentials login is caught here and also gives
     * null.
     */
    private static ProvisioningConfig fetchRemotePayload(Context context, ElsResponse elsResponse, ProvisioningConfig config) {
        try {
            BaseProvisioner.getInstance(context).setState(BaseProvisioner.ProvisioningState.FETCHING_PAYLOAD);
            AdminExtrasBundle payload = null;
            if (elsResponse.hasAuthToken()) {
                payload = fetchPayloadWithAuthToken(context, elsResponse);
            } else if (config.hasSelvarexCloudCredentials()) {
                payload = fetchPayloadWithCredentials(context, elsResponse,
                        config.getSelvarexCloudUserName(), config.getSelvarexCloudPassword());
            } else {
                Logger.debug(TAG, "fetchFromRemote: no means to authenticate");
                return null;
            }

            // we need a payload, error out if we don't have one
            if (payload == null) {
                Logger.debug(TAG, "fetchFromRemote: failed to fetch payload from endpoint");
                return null;
            }

            payload.remapBundle();
            config.setPayload(payload);

            if (!config.hasValidPayload()) {
                Logger.debug(TAG, "fetchFromRemote: invalid payload returned by endpoint");
                return null;
            }

            Logger.debug(TAG, "fetchFromRemote: success");

            return config;

        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "fetchFromRemote", e);
        }
        return null;
    }

    /**
     * The endpoint is first located without a passcode. Only when the config has no cloud
     * credentials and the response has no auth token does the PIN flow run, and that flow blocks
     * on user input.
     */
    private static ProvisioningConfig fetchFromRemote(Context context, ProvisioningConfig config) {
        ElsResponse elsResponse = ElsUtils.locateEndpoint(context);
        if (elsResponse == null) {
            Logger.debug(TAG, "fetchFromRemote: failed to locate endpoint");
            return null;
        }

        if (!(config.hasSelvarexCloudCredentials() || elsResponse.hasAuthToken())) {
            elsResponse = ElsUtils.locateEndpointWithAuthToken(context);
            if (elsResponse == null) {
                Logger.debug(TAG, "fetchFromRemote: failed to get authToken using PIN");
                return null;
            }
        }

        return fetchRemotePayload(context, elsResponse, config);
    }



    /**
     * Needs a non-empty token on the endpoint, and the endpoint name selects the environment for
     * both the API service and the template URL. The template request gets "Token " plus the
     * token, and the template's device group URL becomes the group URL. Any exception, including a
     * template without a group, is logged as a network failure and gives null.
     */
    private static AdminExtrasBundle fetchPayloadWithAuthToken(Context context, ElsResponse response) {
		Endpoint endpoint = response.getEndpoint();
        String authToken = endpoint.getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            Logger.debug(TAG, "fetchPayloadFromEndpoint: token absent");
            return null;
        }

        String environment = endpoint.getName();
        EnterpriseApi api = EnterpriseApiFactory.createService(environment);

        String templateUrl = EnterpriseApiFactory.buildDeviceTemplateUrl(environment,
                response.getEnterpriseId(), response.getDeviceTemplateId());
        try {
            Response<DeviceTemplate> templateResult =
                    api.getTemplate("Token " + authToken, templateUrl).execute();
            if (!templateResult.isSuccessful() || templateResult.body() == null) {
                Logger.debug(TAG, "fetchPayloadFromEndpoint: templateResponse: HTTP " + templateResult.code());
                return null;
            }

            DeviceTemplate templateResponse = templateResult.body();
            // Example: .../api/v0/enterprise/e1/group/g1/ becomes
            // .../api/enterprise/e1/group/g1/?format=json after the suffix and the rewrite.
            String groupUrl = templateResponse.getTemplate().getDeviceGroup().getUrl() +
                    "?format=json";
            groupUrl = groupUrl.replace("api/v0/enterprise", "api/enterprise");

            AdminExtrasBundle payload = new AdminExtrasBundle();
            payload.setAuthToken(authToken);
            payload.setEnterpriseId(response.getEnterpriseId());
            payload.setEnvironment(environment);
            payload.setTemplateUrl(templateUrl);
            payload.setGroupUrl(groupUrl);
            payload.remapBundle();
            return payload;

        } catch (Exception e) {
            LoggerKt.logFailureThrowable(
                    "fetchPayloadFromEndpoint: " + templateUrl,
                    e,
                    FailureEvents.networkConnectionFailure(
                            TAG,
                            "Provisioning",
                            "Provisioning payload"
                    ));
        }

        return null;
    }

    /**
     * A token injected through the keyboard wins over the username and password; otherwise a login
     * call supplies one, and a failed or empty login returns null. The token is written onto the
     * response's endpoint because fetchPayloadWithAuthToken reads it from there. IOException from
     * the login propagates to the caller.
     */
    private static AdminExtrasBundle fetchPayloadWithCredentials(Context context,
                                                                 ElsResponse response,
                                                                 String username,
                                                                 String password) throws IOException {


		Endpoint endpoint = response.getEndpoint();
        String environment = endpoint.getName();
        EnterpriseApi api = EnterpriseApiFactory.createService(environment);

        String authToken = null;
        if (DpcUtils.hasKeyboardToken(context)) {
            // check if keyboard injected token exists
            Logger.debug(TAG, "fetchPayloadFromEndpoint: has esper KB injected token");
            authToken = DpcUtils.getKeyboardInjectedToken(context);
        } else {
            // fetch token using username, password
            Logger.debug(TAG, "fetchPayloadFromEndpoint: fetching token using config creds");
            Response<LoginResponse> loginResult = api.login(username, password).execute();
            if (!loginResult.isSuccessful() || loginResult.body() == null) {
                Logger.debug(TAG, "fetchPayloadFromEndpoint: loginResponse: HTTP " + loginResult.code());
                return null;
            }
            authToken = loginResult.body().getToken();
        }
        endpoint.setAuthToken(authToken);

        AdminExtrasBundle remotePayload = fetchPayloadWithAuthToken(context, response);
        if (remotePayload != null) {
            remotePayload.remapBundle();
        }

        return remotePayload;
    }

    /**
     * Both getters read keys that saveConfig writes, and they return null until a config has been
     * saved.
     */
    public static String getCustomImei1(Context context) {
        return PrefsHelper.getPreferences(context, PREFS_NAME_PROVISIONING_CONFIG, Context.MODE_PRIVATE)
                .getStringOrDefault(CONFIG_JSON_CUSTOM_IMEI1, null);
    }

    public static String getEnvironment(Context context) {
        return PrefsHelper.getPreferences(context, PREFS_NAME_PROVISIONING_CONFIG, Context.MODE_PRIVATE)
                .getStringOrDefault(CONFIG_JSON_ENVIRONMENT, null);
    }

    /**
     * Gson returns null for a null string, so with no saved config this returns null.
     */
    public static ProvisioningConfig loadSavedConfig(Context context) {
        String configJson = PrefsHelper.getPreferences(context, PREFS_NAME_PROVISIONING_CONFIG, Context.MODE_PRIVATE)
                .getStringOrDefault(CONFIG_JSON, null);
        return new Gson().fromJson(configJson, ProvisioningConfig.class);
    }

    /**
     * A non-empty password wins, otherwise the PSK is returned as it is. Example: an empty
     * password with PSK "abc" gives "abc"; if both are empty, the PSK value is returned, possibly
     * null.
     */
    static String getWifiKey(ProvisioningConfig config) {
        // there are two possible options - wpaPsk, or password
        String wpaPsk = config.getWifiPsk();
        String regularPassword = config.getWifiPassword();
        if (!TextUtils.isEmpty(regularPassword)) {
            return regularPassword;
        } else {
            return wpaPsk;
        }
    }

    /**
     * The current SSID field wins, and the old field is used only when the current one is empty.
     */
    static String selectWifiSsid(ProvisioningConfig config) {
        String ssid = config.getWifiSsid();
        String oldSsid = config.getWifiSsidOld();

        if (TextUtils.isEmpty(ssid)) {
            return oldSsid;
        } else {
            return ssid;
        }
    }

    static boolean hasWifiSsid(ProvisioningConfig config) {
        return !TextUtils.isEmpty(selectWifiSsid(config));
    }

    static boolean hasWifiRegexData(ProvisioningConfig config) {
        return config.getPayload() != null && !TextUtils.isEmpty(config.getPayload().getWifiRegexData());
    }

    /**
     * The config must carry an admin extras bundle, because its environment and custom IMEI are
     * read directly for the extra keys.
     */
    static void saveConfig(Context context, ProvisioningConfig config) {
        // store config as a json in prefs, plus a few extra fields
        SharedDataWrapper.Editor editor = PrefsHelper.getPreferences(context, PREFS_NAME_PROVISIONING_CONFIG, Context.MODE_PRIVATE).edit();
        editor.putString(CONFIG_JSON, new Gson().toJson(config));
        editor.putString(CONFIG_JSON_ENVIRONMENT, config.getAdminExtrasBundle().getEnvironment());
        editor.putString(CONFIG_JSON_CUSTOM_IMEI1, config.getAdminExtrasBundle().getCustomImei1());
    }

    /**
     * Saves the config a scanned QR code holds, when it is one; ScanQRActivity hands it in.
     */
    public static boolean saveScannedConfig(Context context, String json) {
        // Parse errors, or a config lacking a bundle or onboarding validity, return false and
        // nothing is saved.
        try {
            ProvisioningConfig config = readConfigStream(new java.io.ByteArrayInputStream(json.getBytes()));
            if (config == null || config.getAdminExtrasBundle() == null || !config.hasValidPayloadForOnboarding()) {
                return false;
            }
            config.getAdminExtrasBundle().remapBundle();
            saveConfig(context, config);
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.errorWithThrowable(TAG, "saveScannedConfig: not a provisioning config", e);
            return false;
        }
    }

    /**
     * Reads the whole stream and decodes it with the platform default charset before JSON parsing.
     */
    private static ProvisioningConfig readConfigStream(InputStream in) throws IOException {
        ProvisioningConfig config = null;
        byte[] readBytes = StreamUtils.readAllBytes(in);
        String configAsString = new String(readBytes);
        config = DpcUtils.fromJson(configAsString, ProvisioningConfig.class);

        return config;
    }
}
