/*
 * Requests a SafetyNet attestation from Google Play services and stores the verdicts it returns in
 * MonitoringState. checkSafetyNet is the entry point: it checks that Play services are available,
 * builds a random nonce with buildNonce and starts the asynchronous attest task. On success,
 * parseJwsPayload checks the returned JWS through isSignedByAttestationService before decoding it.
 * The success listener then reads ctsProfileMatch and basicIntegrity into the two fields and
 * compares them with the stored SecurityInfo. Failures at each step are only logged; nothing is
 * returned to the caller.
 */
package com.ralrilin.selvarex_monitoring.status;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;
import com.ralrilin.selvarex_monitoring.MonitoringState;
import com.ralrilin.selvarex_monitoring.SecurityInfo;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNetChecker {
    /**
     * Used both as the log tag and as the text at the start of the nonce data.
     */
    private static final String TAG = "SelvarexSecurityManager";

    /**
     * Hold the last verdicts read and stay false until one is read. If only one key is read, the
     * other field still keeps its old value and MonitoringState is left unchanged.
     */
    private boolean ctsProfileMatch = false;
    private boolean basicIntegrity = false;
    /**
     * SecureRandom makes the 24-byte nonce prefix unpredictable, so each attestation request is
     * unique.
     */
    private final Random random = new SecureRandom();
    private Activity activity;
    private Context context;

    /**
     * The context is only used for the Play services check. The activity creates the SafetyNet
     * client and scopes both task listeners.
     */
    public SafetyNetChecker(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;
    }

    // Nonce is 24 random bytes followed by the bytes of the given data.
    private byte[] buildNonce(String nonceData) {
        ByteArrayOutputStream bytes;
        byte[] bytePool;
        bytes = new ByteArrayOutputStream();
        bytePool = new byte[24];
        random.nextBytes(bytePool);
        try {
            bytes.write(bytePool);
            // The data is written after the random bytes: the 23-character tag plus a 13-digit
            // millisecond time makes 36 bytes, for a 60-byte nonce.
            bytes.write(nonceData.getBytes());
        } catch (IOException e) {
            // A null nonce makes checkSafetyNet log the problem and skip the attestation.
            return null;
        }
        return bytes.toByteArray();
    }

    // Verifies the signature (RS256) with the leaf of the header's x5c chain, the chain against the
    // device's trusted roots and the leaf's name, attest.android.com.
    private boolean isSignedByAttestationService(String[] jwsParts) {
        try {
            // The header is the first JWS part, decoded as URL-safe base64. Its x5c entries are
            // plain base64 DER certificates, which is why each one is decoded with DEFAULT.
            JSONArray x5c = new JSONObject(new String(Base64.decode(jwsParts[0], Base64.URL_SAFE))).getJSONArray("x5c");
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate[] chain = new X509Certificate[x5c.length()];
            for (int i = 0; i < chain.length; i++) {
                chain[i] = (X509Certificate) certificateFactory.generateCertificate(
                        new ByteArrayInputStream(Base64.decode(x5c.getString(i), Base64.DEFAULT)));
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trusted CA store.
            trustManagerFactory.init((KeyStore) null);
            ((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(chain, "RSA");
            Collection<List<?>> names = chain[0].getSubjectAlternativeNames();
            // Each alternative name is a list of type and value, where type 2 is a DNS name. List
            // equality therefore needs exactly this host.
            boolean attestationHost = names != null && names.contains(Arrays.asList(2, "attest.android.com"));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(chain[0].getPublicKey());
            // The JWS signing input is the still-encoded header and payload joined by a dot.
            signature.update((jwsParts[0] + "." + jwsParts[1]).getBytes());
            // The && short-circuits, so the signature is only checked once the host name matches.
            return attestationHost && signature.verify(Base64.decode(jwsParts[2], Base64.URL_SAFE));
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    // Decodes the payload (middle part) of a JWS result into JSON, once its signature and
    // certificate chain check out; otherwise null.
    private JSONObject parseJwsPayload(String jwsResult) {
        if (jwsResult != null) {
            // The dot is escaped because split takes a regex. A token with an empty signature,
            // such as "a.b.", splits into 2 parts because trailing empty strings are dropped, so
            // it yields null.
            String[] jwsParts = jwsResult.split("\\.");
            if (jwsParts.length == 3 && isSignedByAttestationService(jwsParts)) {
                String payload = jwsParts[1];
                String payloadStr = new String(Base64.decode(payload, Base64.URL_SAFE));
                JSONObject payloadDetail = null;
                try {
                    payloadDetail = new JSONObject(payloadStr);
                    Logger.debug(TAG, payloadDetail.toString());
                } catch (Throwable t) {
                    LoggerKt.logFailureThrowable("Could not parse malformed JSON: \"" + payloadStr + "\"", t, FailureEvents.parseFailure(TAG, "Security", TAG));
                }
                return payloadDetail;
            }
        } else
            LoggerKt.logFailure("parseJsonWebSignature : Empty jswResult from SafetyNet", FailureEvents.parseFailure(TAG, "Security", TAG));
        // Reached for null input and for a token with the wrong part count or a failed check; only
        // the null case is logged.
        return null;
    }


    public void checkSafetyNet() {
        // Without Play services, nothing is started and MonitoringState is left as it was.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            LoggerKt.logFailure("ERROR: SafetyNet Attestation API's are not available for your " +
                    "device" + "" + "Please update Google Play services", FailureEvents.systemAccessFailure(TAG, "Security", "Safety Net"));
            return;
        }
        String api_key = "YOUR_SAFETYNET_API_KEY";
        final byte[] nonce = buildNonce(TAG + System.currentTimeMillis());
        if (nonce != null) {
            // attest runs asynchronously and reports only through the listeners below.
            Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(activity).attest(nonce, api_key);
            // Listeners registered with an activity are removed when that activity stops, so a
            // late result may never be handled.
            task.addOnSuccessListener(activity, result -> {
                Logger.debug(TAG, "SafetyNet API call Successfull");
                JSONObject resultDetails = parseJwsPayload(result.getJwsResult());
                // Stays true only if both verdicts are read from a verified payload.
                boolean readSuccessful = true;
                if (resultDetails != null) {
                    try {
                        ctsProfileMatch = resultDetails.getBoolean("ctsProfileMatch");
                    } catch (JSONException e) {
                        readSuccessful = false;
                        LoggerKt.logFailureThrowable("Exception while reading ctsProfileMatch: " +e.getMessage(), e, FailureEvents.parseFailure(TAG, "Security", "Safety Net"));
                    }
                    try {
                        basicIntegrity = resultDetails.getBoolean("basicIntegrity");
                    } catch (JSONException e) {
                        readSuccessful = false;
                        LoggerKt.logFailureThrowable("Exception while reading basicIntegrity: " +e.getMessage(), e, FailureEvents.parseFailure(TAG, "Security", "Safety Net"));
                    }
                } else {
                    readSuccessful = false;
                    LoggerKt.logFailure("Invalid jswResponse received", FailureEvents.parseFailure(TAG, "Security", "Safety Net"));
                }

                if (readSuccessful) {
                    // On the first result, SecurityInfo is created and monitoring enabled. If the
                    // result matches the stored verdicts, monitoring is disabled; if it differs,
                    // monitoring is enabled and the stored values are updated. For example, stored
                    // (true, true) with a new (true, false) enables monitoring and stores (true,
                    // false); the next identical result disables it.
                    if (MonitoringState.getSecurityInfo() == null) {
                        MonitoringState.setSecurityInfo(new SecurityInfo(ctsProfileMatch, basicIntegrity));
                        MonitoringState.setEnabled(true);
                    } else if ((MonitoringState.getSecurityInfo().getIsCtsProfileMatch() == ctsProfileMatch)
                            && (MonitoringState.getSecurityInfo().getIsBasicIntegrity() == basicIntegrity)) {
                        MonitoringState.setEnabled(false);
                    } else {
                        MonitoringState.setEnabled(true);
                        MonitoringState.getSecurityInfo().setIsCtsProfileMatch(ctsProfileMatch);
                        MonitoringState.getSecurityInfo().setIsBasicIntegrity(basicIntegrity);
                    }
                }
            });

            // Failures are only logged, with the status code when the exception is an
            // ApiException.
            task.addOnFailureListener(activity, e -> {
                if (e instanceof ApiException) {
                    int statusCode = ((ApiException) e).getStatusCode();
                    LoggerKt.logFailure("Error: " + statusCode, FailureEvents.networkConnectionFailure(TAG, "Security", "Safety Net"));
                } else {
                    LoggerKt.logFailureThrowable("Unknown Error: " + e.getMessage(), e, FailureEvents.networkConnectionFailure(TAG, "Security", "Safety Net"));
                }
            });
        } else
            LoggerKt.logFailure("Invalid nonce generated", FailureEvents.necessaryDataMissingFailure(TAG, "Security", "Safety Net"));
    }
}
