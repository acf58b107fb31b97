/*
 * Records analytics events while the device is not yet provisioned and uploads them as one JSON
 * array. Each event is stored as a JSON string in a preferences file, keyed by its timestamp. A
 * single instance owns a background handler thread, and its content observer watches the analytics
 * file, so each change starts an upload attempt on the default executor. Uploads go through the
 * synchronized sendStoredData, which waits until device identity and template details exist and
 * adds them to each event at send time. Events are removed by their TIME_STAMP key after a
 * successful response, or all at once by flushStoredData.
 */
package com.ralrilin.elrarex.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ralrilin.commons.InternetStateNotifier;
import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.api.StatusReportApi;
import com.ralrilin.security2.RootDetector;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.DeviceIdUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.EsperSharedDataHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.logging2.Logger;

import java.io.IOException;
import java.util.Date;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AnalyticsUtils {

    /**
     * Lock for the second check in getInstance, so two threads that both see a null instance build
     * only one.
     */
    private static final Object instanceLock = new Object();
    private static AnalyticsUtils instance;
    private final Context context;
    /**
     * Static, but assigned in the constructor, so it is set once the singleton exists;
     * sendStoredData still checks it for null.
     */
    private static SharedDataWrapper analyticsPrefs;

    /**
     * Holds the PROVISIONING_METHOD value, the ANALYTICS_PROVISION_METHOD_COMPLETED flag, and the
     * category+event+msg keys that storeData uses to drop repeated events.
     */
    private SharedDataWrapper provisionMethodPrefs = null;

    /**
     * Looper for the content observer's callbacks; it is started before getLooper is called,
     * because the looper exists only once the thread runs.
     */
    private final HandlerThread handlerThread;
    private final Handler handler;
    private final AnalyticsContentObserver contentObserver;

    private final Object timeStampLock = new Object();
    /**
     * Last value returned by nextTimeStamp, guarded by timeStampLock.
     */
    private long lastTimeStamp = 0;

    private AnalyticsUtils(Context ctxt) {
        this.context = ctxt;
        Logger.debug("AnalyticsUtils", "Init: Constructor Called");
        analyticsPrefs = PrefsHelper.getPreferences(ctxt, "ANALYTICS_FILE", Context.MODE_PRIVATE);
        provisionMethodPrefs = PrefsHelper.getPreferences(ctxt, "ANALYTICS_PROVISION_METHOD_FILE", Context.MODE_PRIVATE);

        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        contentObserver = new AnalyticsContentObserver(handler);
        // Registering here means changes to the analytics file trigger uploads as soon as the
        // instance exists.
        registerObserver();

    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed to
     * later calls are only logged, not stored.
     */
    public static AnalyticsUtils getInstance(Context ctxt) {
        Logger.debug("AnalyticsUtils", "getInstance: Get Instance Called:"+instance);

        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AnalyticsUtils(ctxt);
                }
            }
        }
        return instance;
    }

    private class AnalyticsContentObserver extends ContentObserver {

        private final String tag;

        public AnalyticsContentObserver(Handler handler) {
            super(handler);
            tag = "AnalyticsContentObserver";
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d("AnalyticsContentObserver", "onChange: " + uri);
            AnalyticsUtils analyticsUtils = AnalyticsUtils.this;
            ExecutorUtils.runDefault(() -> triggerSendStoredData(analyticsUtils));

        }
    }

    /**
     * Static entry point used by the observer's lambda to reach the private synchronized
     * sendStoredData.
     */
    static void triggerSendStoredData(AnalyticsUtils analyticsUtils) {
        analyticsUtils.sendStoredData();
    }

    /**
     * Returns a strictly increasing value even when the clock repeats or goes back. If the clock
     * reads 1000 on two calls, the results are 1000 and then 1001. This keeps storage keys unique.
     */
    private String nextTimeStamp() {
        synchronized (timeStampLock) {
            lastTimeStamp = Math.max(System.currentTimeMillis(), lastTimeStamp + 1);
            return String.valueOf(lastTimeStamp);
        }
    }

    /**
     * Builds the fields every event carries when it is stored. TIME_STAMP also becomes the event's
     * key in storeData, and DPC_VERSION is a fixed string.
     */
    private JSONObject buildBaseAnalyticsJson() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("TIME_STAMP", nextTimeStamp());
        payload.put("DATE_TIME_STAMP", new Date());
        payload.put("ANDROID_VERSION", Build.VERSION.RELEASE);
        payload.put("NETWORK_CONNECTED", InternetStateNotifier.getInstance(context).isInternetAvailable());
        payload.put("DPC_VERSION", "v7.17.0324");
        payload.put("IS_ROOTED", RootDetector.getInstance().isRooted(context));
        payload.put("GMS", DpcUtils.isGooglePlayServicesAvailable(context));
        payload.put("DEVICE_MODEL", Build.MODEL);
        return payload;
    }

    /**
     * A malformed stored string throws JSONException here; the caller logs it and skips only that
     * event.
     */
    private JSONObject loadStoredEvent(String key) throws JSONException {
        String storedString = analyticsPrefs.getStringOrDefault(key, null);
        JSONObject outputMessage = new JSONObject(storedString);
        populateProvisionDetails(outputMessage);
        return outputMessage;
    }

    /**
     * Device name, IMEI, serial, endpoint and template are read at send time, not at store time.
     * If one put fails, the fields already added stay and the rest are left out.
     */
    private JSONObject populateProvisionDetails(JSONObject payload) {
        try {

            payload.put("ID", CommonsUtils.getDeviceName(context));
            payload.put("IMEI_NUMBER", DeviceUtils.getImei(context));
            payload.put("SERIAL_NUMBER", DeviceIdUtils.collectDeviceId(context).serialNumber);
            payload.put("ENDPOINT", DeviceUtils.getEnvironmentUrlFromContext(context));
            payload.put("TEMPLATE_ID", TemplateUtils.getCurrentTemplate(context).getId());
            payload.put("TEMPLATE_NAME", TemplateUtils.getCurrentTemplate(context).getName());
            if(provisionMethodPrefs.getStringOrDefault("PROVISIONING_METHOD", null) != null) {
                payload.put("PROVISIONING_METHOD", provisionMethodPrefs.getStringOrDefault("PROVISIONING_METHOD", null));
            }

        } catch (JSONException e) {
            Logger.errorWithThrowable("AnalyticsUtils", "populateProvisionDetails: Unable to Create JSONObject", e);
        }
        return payload;
    }


    private void registerObserver() {
        // notifyForDescendants is true, so changes under the key URI for the file also reach the
        // observer.
        context.getContentResolver().registerContentObserver(EsperSharedDataHelper.UriFactory.buildKeyUri("ANALYTICS_FILE"), true, contentObserver);
    }

    //network call invoked to retry event send later
    private synchronized void sendStoredData() {
        JSONArray payload = new JSONArray();

        // Nothing is sent until there is at least one stored event. The IMEI, serial number,
        // template, template id and template name must all be present, and the endpoint must not
        // be "/"; any failed check returns quietly, leaving the data for the next trigger.
        if (analyticsPrefs == null || analyticsPrefs.getAll() == null || analyticsPrefs.getAll().size() == 0) {
            Logger.debug("AnalyticsUtils", "sendStoredData: No Data Available in Shared preferences");
            return;
        }

        if (TextUtils.isEmpty(DeviceUtils.getImei(context))) {
            return;
        }
        if (DeviceIdUtils.collectDeviceId(context).serialNumber == null) {
            return;
        }
        if (TemplateUtils.getCurrentTemplate(context) == null) {
            return;
        }
        if (TemplateUtils.getCurrentTemplate(context).getId() == null) {
            return;
        }
        if ("/".equals(DeviceUtils.getEnvironmentUrlFromContext(context))) {
            return;
        }
        if (TemplateUtils.getCurrentTemplate(context).getName() == null) {
            return;
        }


        // Null values are skipped and entries that fail to parse are logged, so the remaining
        // events are still sent together in one array.
        for (String key : analyticsPrefs.getAll().keySet()) {
            Logger.info("AnalyticsUtils", "sendStoredData: Message:" + analyticsPrefs.getStringOrDefault(key, null));

            try {
                if (analyticsPrefs.getStringOrDefault(key, null) != null) {
                    payload.put(loadStoredEvent(key));
                }
            } catch (JSONException e) {
                Logger.errorWithThrowable("AnalyticsUtils", "sendStoredData: Unable to Create JSONObject", e);
            }

        }
        Logger.debug("AnalyticsUtils", "sendStoredData: JSON Array to be sent:" + payload);
        sendNetworkRequest(payload);
    }

    /**
     * Runs the request synchronously with execute, blocking the calling thread; every caller in
     * this class reaches it from the executor.
     */
    private void sendNetworkRequest(JSONArray body) {
        if (body == null || body.length() == 0) {
            return;
        }
        boolean provisionMethodFailed = false;
        StatusReportApi api = HttpClientFactory.getClient("https://analytics.service.example/").create(StatusReportApi.class);
        MediaType JSON = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(JSON, body.toString());
        Call<JSONArray> analyticsCall = api.postStatusReport(requestBody);
        Logger.debug("AnalyticsUtils", "networkCall: Network Call Body:" + body);
        try {
            // An IOException from the call is logged below, and stored data is kept.
            Response<JSONArray> response = analyticsCall.execute();
            Logger.debug("AnalyticsUtils", "networkCall: Response:" + response);

            if (response.isSuccessful()) {
                Logger.debug("AnalyticsUtils", "networkCall: Response Sucessfull:" + response);
                JSONObject jsonBody;
                try {
                    // Only the first element's CATEGORY is checked. When it is
                    // PROVISIONING_METHOD, removal of the stored method is requested and
                    // clearStoredData is skipped, so the uploaded events stay stored. If CATEGORY
                    // is missing, getString throws, the flag stays false and the data is cleared.
                    jsonBody = body.getJSONObject(0);
                    if("PROVISIONING_METHOD".equals(jsonBody.getString("CATEGORY"))) {
                        provisionMethodPrefs.edit().remove("PROVISIONING_METHOD");
                        provisionMethodFailed = true;
                    }
                } catch (JSONException e) {
                    Logger.errorWithThrowable("AnalyticsUtils", "networkCall: Unable to create JSONObject", e);
                }

                if (!provisionMethodFailed) {
                    clearStoredData(body);
                }
            } else {
                // A non-2xx response leaves every event stored until the next change notification
                // or flush.
                Logger.error("AnalyticsUtils", "networkCall: Request Failed:");
            }
        } catch (IOException e) {
            Logger.errorWithThrowable("AnalyticsUtils", "networkCall: Request Failed:", e);
        }
    }

    /**
     * Removes each sent event by its TIME_STAMP, which is the key storeData wrote it under; events
     * stored after this upload started are not touched.
     */
    private void clearStoredData(JSONArray body) {
        SharedDataWrapper.Editor editor = analyticsPrefs.edit();
        Logger.debug("AnalyticsUtils", "clearStoredData: Data to be cleared:" + body);
        for (int i = 0; i < body.length(); i++) {
            try {
                JSONObject message = new JSONObject(body.get(i).toString());
                editor.remove(message.optString("TIME_STAMP"));

            } catch (JSONException e) {
                Logger.errorWithThrowable("AnalyticsUtils", "clearStoredData: Unable to Create JSONObject", e);
            }

        }

    }

    /**
     * Runs asynchronously and acts only before provisioning and before the completed flag is set.
     * A method is written when none is stored, and any stored "ADB" is replaced by the new one.
     * Example: stored "ADB", new "X" becomes "X"; stored "X", new "ADB" stays "X".
     */
    public synchronized void setProvisioningMethod(String method) {
        ExecutorUtils.runDefault(
                () -> {if(provisionMethodPrefs != null && !provisionMethodPrefs.getBooleanOrDefault("ANALYTICS_PROVISION_METHOD_COMPLETED", false) && !DpcUtils.isProvisioned(context)) {
                        Logger.debug("AnalyticsUtils", "setProvisioningMethod: " + method);
                        SharedDataWrapper.Editor editor = provisionMethodPrefs.edit();
                        if(!provisionMethodPrefs.contains("PROVISIONING_METHOD")) {
                            //Existing provision method is null. Putting the value anyway
                            editor.putString("PROVISIONING_METHOD", method);
                        } else if("ADB".equals(provisionMethodPrefs.getStringOrDefault("PROVISIONING_METHOD", ""))) {
                            //If current provisioning method is ADB, Update it with whatever new method there is
                            editor.putString("PROVISIONING_METHOD", method);
                        }
                }
            }
        );
    }


    /**
     * Sends first, then unregisters the observer before clearing the file, so the clear does not
     * start another upload through onChange.
     */
    public void flushStoredData() {
        ExecutorUtils.runDefault(
                () -> {
                    sendStoredData();
                    unregisterObserver();
                    if (analyticsPrefs != null) {
                        analyticsPrefs.edit().clear();
                    }
                }
        );
    }

    private void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Stores nothing once the device is provisioned. The category+event+msg marker is written
     * before the asynchronous store, so an identical call made later is skipped. Example: ("A",
     * "B", "C") twice stores one event, under the marker key "ABC".
     */
    public synchronized void storeData(String category, String event, String msg) {
        if(context == null) {
            Logger.error("AnalyticsUtils", "storeData: analytics Context is null for message:"+category+event+msg);
            return;
        }
        if (!DpcUtils.isProvisioned(context)) {
            if(provisionMethodPrefs.contains(category + event + msg)) {
                Logger.debug("AnalyticsUtils", "storeData: Skipping  "+category+" : "+event +" : "+msg);
            } else {
                Logger.debug("AnalyticsUtils", "storeData: adding  "+category+" : "+event +" : "+msg);
                provisionMethodPrefs.edit().putString(category+event+msg,"");
                ExecutorUtils.runDefault(() -> {

                    SharedDataWrapper.Editor editor = analyticsPrefs.edit();
                    // This placeholder key is replaced by TIME_STAMP below, so the storage key
                    // matches the field that clearStoredData removes by.
                    String key = String.valueOf(System.currentTimeMillis());
                    JSONObject analyticsDataObject = new JSONObject();
                    try {
                        analyticsDataObject = buildBaseAnalyticsJson();
                        analyticsDataObject.put("CATEGORY", category);
                        analyticsDataObject.put("ACTION", event);
                        analyticsDataObject.put("LABEL", msg);

                    } catch (JSONException e) {
                        Logger.errorWithThrowable("AnalyticsUtils", "storeData: Unable to Create JSONObject", e);
                    }

                    key = analyticsDataObject.optString("TIME_STAMP");
                    editor.putString(key, analyticsDataObject.toString());
                    Logger.debug("AnalyticsUtils", "storeData: Data:" + analyticsDataObject);
                });
            }
        } else {
            return;
        }
    }
}
