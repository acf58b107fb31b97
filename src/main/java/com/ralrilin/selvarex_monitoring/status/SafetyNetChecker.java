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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNetChecker {
    private static final String TAG = "SelvarexSecurityManager";

    private boolean ctsProfileMatch = false;
    private boolean basicIntegrity = false;
    private final Random random = new SecureRandom();
    private Activity activity;
    private Context context;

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
            bytes.write(nonceData.getBytes());
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    // Decodes the payload (middle part) of a JWS result into JSON.
    private JSONObject parseJwsPayload(String jwsResult) {
        if (jwsResult != null) {
            String[] jwsParts = jwsResult.split("\\.");
            if (jwsParts.length == 3) {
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
        return null;
    }


    public void checkSafetyNet() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            LoggerKt.logFailure("ERROR: SafetyNet Attestation API's are not available for your " +
                    "device" + "" + "Please update Google Play services", FailureEvents.systemAccessFailure(TAG, "Security", "Safety Net"));
            return;
        }
        String api_key = "YOUR_SAFETYNET_API_KEY";
        final byte[] nonce = buildNonce(TAG + System.currentTimeMillis());
        if (nonce != null) {
            Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(activity).attest(nonce, api_key);
            task.addOnSuccessListener(activity, result -> {
                Logger.debug(TAG, "SafetyNet API call Successfull");
                JSONObject resultDetails = parseJwsPayload(result.getJwsResult());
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
