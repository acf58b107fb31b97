/*
 * Judges device security and network reachability. analyseDevice runs root, tamper, SELinux and
 * lock-screen checks in that order and reports through a callback. analyseAndSaveResult turns that
 * report into a SecurityInfo stored in MonitoringState, then enables monitoring. The two
 * reachability probes share createConnection, which wraps the connection for Firebase Performance
 * monitoring and sets its headers and connect timeout. A single instance is created lazily by
 * getInstance.
 */
package com.ralrilin.security2;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ralrilin.selvarex_monitoring.MonitoringState;
import com.ralrilin.selvarex_monitoring.SecurityInfo;

import io.selvarex.commons.StreamUtils;
import io.selvarex.commons.SystemProperties;

import app.logging2.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SecurityAnalysis {
    private static SecurityAnalysis instance;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static SecurityAnalysis getInstance() {
        if (instance == null) {
            instance = new SecurityAnalysis();
        }
        return instance;
    }

    public void analyseAndSaveResult(Context ctx) {
        Logger.debug("SecurityAnalysis", "analyseAndSaveResult");
        // The callback runs synchronously inside analyseDevice, so the state is saved before this
        // method returns; the second SecurityInfo argument is the inverse of the compromised flag.
        SecurityAnalysis.getInstance().analyseDevice(ctx, (isSecurityCompromised) -> {
            Logger.debug("SecurityAnalysis", "analyseAndSaveResult: saving");
            MonitoringState.setSecurityInfo(new SecurityInfo(true, !isSecurityCompromised));
            MonitoringState.setEnabled(true);
        });
    }

    public HttpURLConnection createConnection(URL url) throws IOException {
        // The Connection: close header asks the server not to keep the socket open, and the 1500
        // ms connect timeout makes an unreachable host fail quickly with an IOException.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setRequestProperty("User-Agent", "acme/dpc-v7.17.0324");
        connection.setRequestProperty("Connection", "close");
        connection.setConnectTimeout(1500);
        return connection;
    }

    /**
     * Takes the Build field from API 23 on and the system property below that; any
     * RuntimeException yields null.
     */
    public String getSecurityPatchLevel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Build.VERSION.SECURITY_PATCH;
            } else {
                return SystemProperties.getInstance().getProperty("ro.build.version.security_patch");
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isConnectedToInternet() {
        boolean isConnected = false;
        HttpURLConnection connection = null;
        try {
            // The "health.server.url" setting points the check at another server (a test's stand-in).
            URL url = new URL(System.getProperty("health.server.url", "https://health.acme.example"));
            connection = createConnection(url);
            connection.connect();
            Logger.debug("SecurityAnalysis", "isConnectedToInternet: Response code = " + connection.getResponseCode() + ", Response content length = " + connection.getContentLength());
            // Only an empty reply counts as online: status 204, or a declared length of 0. A 200
            // with a 512-byte body gives false, and so does an unknown length of -1 unless the
            // status is 204.
            isConnected = (connection.getResponseCode() == 204 || connection.getContentLength() == 0);
            Logger.debug("SecurityAnalysis", "isConnectedToInternet: isConnected?: " + isConnected);
        } catch (MalformedURLException e) {
            Logger.errorWithThrowable("SecurityAnalysis", "isConnectedToInternet: Malformed URL: ", e);
        } catch (IOException e) {
            Logger.errorWithThrowable("SecurityAnalysis", "isConnectedToInternet: I/O error: ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return isConnected;
    }

    public interface ResultCallback {
        void onResult(boolean isSecurityCompromised);
    }
    /**
     * Checks run in order and the first that hits reports true, so later ones, including the
     * process spawned for getenforce, are skipped; unless a check throws, the callback is called
     * once, on the calling thread.
     */
    public void analyseDevice(Context context, ResultCallback callback) {
        if (RootDetector.getInstance().isRooted(context)) {
            Logger.debug("SecurityAnalysis", "deviceIsRooted");
            callback.onResult(true);
        } else if (TamperDetector.getInstance().isTampered()) {
            Logger.debug("SecurityAnalysis", "deviceIsTampered");
            callback.onResult(true);
        } else if (isSeLinuxPermissive()) {
            Logger.debug("SecurityAnalysis", "seLinuxIsPermissive");
            callback.onResult(true);
        } else if (isKeyguardInsecure(context)) {
            Logger.debug("SecurityAnalysis", "keyguardIsInsecure");
            callback.onResult(true);
        } else {
            callback.onResult(false);
        }
    }

    public boolean isCloudReachable(Context ctx) {

        Logger.debug("SecurityAnalysis", "isAcmeCloudReachable: called");

        boolean isReachable = false;
        URL url;
        HttpURLConnection connection = null;
        int responseCode;

        try {
            url = new URL("https://health.acme.example");
            connection = createConnection(url);
            connection.connect();
            responseCode = connection.getResponseCode();
            Logger.debug("SecurityAnalysis", "isAcmeCloudReachable: response code = " + responseCode);
            // Any HTTP status from 200 to 600 counts as reachable, so a 404 or 500 still returns
            // true; any exception, including a timeout, leaves false. The URL here is fixed and
            // does not read the health.server.url property.
            isReachable = (responseCode >= 200 && responseCode <= 600);

        } catch (Exception e) {
            Logger.errorWithThrowable("SecurityAnalysis", "isAcmeCloudReachable: error reaching acme cloud", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return isReachable;
    }

    public boolean isKeyguardInsecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With no keyguard service, the lock screen is not reported as insecure.
        if (keyguardManager == null) {
            return false;
        } else {
            return !keyguardManager.isKeyguardSecure();
        }
    }

    public boolean isSeLinuxPermissive() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("getenforce");
            // The output, with surrounding whitespace trimmed, must equal "Enforcing". Any other
            // text counts as permissive.
            return !new String(StreamUtils.readAllBytes(process.getInputStream())).trim().equals("Enforcing");
        } catch (IOException e) {
            // If getenforce cannot be started, SELinux is not reported as permissive.
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

}
