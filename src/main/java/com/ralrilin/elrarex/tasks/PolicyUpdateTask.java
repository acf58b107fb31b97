/*
 * Downloads one device policy from the server and, if one comes back, stores it and applies it
 * locally. run only logs and calls fetchAndProcessPolicy, which queues the request with Retrofit,
 * so the Callback normally fires later from the Retrofit callback rather than before run returns.
 * The fetched policy is held in the policy field, and any settings-app password in it is replaced
 * by its SHA-256 hash. The policy is then saved and handed to the security, device and phone
 * processors in that order. Each path that returns normally ends in one onResult call.
 */
package com.ralrilin.elrarex.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.lazy.HttpClientFactory;
import com.ralrilin.elrarex.api.EnterpriseApi;
import com.ralrilin.elrarex.branding.DevicePolicyProcessor;
import com.ralrilin.elrarex.branding.PhonePolicyProcessor;
import com.ralrilin.elrarex.branding.SecurityPolicyProcessor;
import com.ralrilin.elrarex.models.device_template.DevicePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.models.policy_models.PolicyResponse;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.commons.CommonsUtils;

import app.logging2.Logger;

import retrofit2.Call;
import retrofit2.Response;

public class PolicyUpdateTask {
    private DevicePolicy policy;
    private Bundle extras;
    private Context context;
    private String policyUrl;
    private String token;
    /**
     * Receives the outcome: false with a short message on every failure path, or true with a null
     * message after all processors have run.
     */
    private Callback callback;
    private final String tag = "PolicyUpdateTask";

    public interface Callback {
        void onResult(boolean success, String message);
    }

    /**
     * The authorization header is built from extras once, here, so the token field stays fixed for
     * this task; extras is kept because the base URL is read from it later, at fetch time.
     */
    public PolicyUpdateTask(Context context,
                            String policyUrl,
                            Bundle extras,
                            Callback callback) {
        new Intent();
        this.context = context;
        this.policyUrl = policyUrl;
        this.token = CommonsUtils.buildAuthorizationHeader(extras);
        this.extras = extras;
        this.callback = callback;
    }

    private void fetchAndProcessPolicy() {
        // A null or empty URL is rejected before any network work, so in this case the callback
        // runs synchronously inside run.
        if (policyUrl == null || policyUrl.isEmpty()) {
            callback.onResult(false, "Policy URL is invalid");
            return;
        }

        // The base URL comes from extras, while policyUrl and the header built in the constructor
        // go to getPolicy; enqueue makes the call asynchronous.
        HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(extras))
                .create(EnterpriseApi.class)
                .getPolicy(token, policyUrl)
                .enqueue(new retrofit2.Callback<PolicyResponse>() {
                    @Override
                    public void onFailure(Call<PolicyResponse> call, Throwable t) {
                        // Transport errors and bad HTTP responses below report the same message,
                        // so a caller cannot tell them apart from the message alone; only the log
                        // shows the throwable.
                        Logger.errorWithThrowable(tag, "fetchAndProcessPolicy: Policy fetch failed: ", t);
                        callback.onResult(false,"Policy fetch failed");
                    }

                    @Override
                    public void onResponse(Call<PolicyResponse> call, Response<PolicyResponse> response) {
                        // A non-2xx status and a 2xx with an empty body are treated the same and
                        // stop here.
                        if (!response.isSuccessful() || response.body() == null) {
                                callback.onResult(false, "Policy fetch failed");
                                return;
                        }

                        policy = response.body().getPolicy();
                        if (policy == null) {
                            callback.onResult(false,"Policy fetch failed");
                        } else {

                            // The hash replaces the raw value on the policy object before it is
                            // saved, so the stored copy holds only the hash; a null or empty
                            // password is left as it is.
                            String settingsAppPassword = policy.getSettingsAppPassword();

                            if (!TextUtils.isEmpty(settingsAppPassword)) {
                                String hashedPassword = DpcUtils.sha256Hash(settingsAppPassword);
                                policy.setSettingsAppPassword(hashedPassword);
                            }

                            // The policy is written locally before any processor runs, so the
                            // stored copy already exists while they apply it.
                            PolicyUtils.saveLocalPolicy(context, policy);
                            new SecurityPolicyProcessor(policy, context).apply();
                            new DevicePolicyProcessor(policy, context).processPolicy();
                            PhonePolicy phonePolicy = policy.getPhonePolicy();
                            new PhonePolicyProcessor(phonePolicy, context).savePolicy();
                            // Success is reported only after all three processors have returned.
                            callback.onResult(true, null);
                        }
                    }
                });
    }

    public void run() {
        Logger.info("PolicyUpdateTask","Policy fetch started");
        fetchAndProcessPolicy();
    }
}
