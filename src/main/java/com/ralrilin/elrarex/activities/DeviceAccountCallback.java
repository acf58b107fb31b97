/*
 * Handles the result of the device-account token request during provisioning. A successful
 * response puts the token and a user URL into the shared bundle and saves the auth details. Once
 * they are saved, it processes device properties on the UI thread and syncs remote config on an IO
 * thread. A 400 or 404 marks Google EMM unavailable and resumes provisioning without it. Other
 * error responses and network failures are retried using one shared counter; once the retries are
 * used up, the failure is logged, recorded in analytics and shown with a factory-reset button.
 */
package com.ralrilin.elrarex.activities;

import android.os.Bundle;
import android.view.View;

import com.ralrilin.elrarex.models.token_models.TokenResponse;
import com.ralrilin.elrarex.utils.AnalyticsUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import java.net.HttpURLConnection;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.SharedDataWrapper;
import io.selvarex.elrarex.R;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import remoteconfig.RemoteManager;
import app.logging2.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceAccountCallback implements Callback<TokenResponse> {
    final ProvisionActivity activity;
    final Bundle bundle;
    final SharedDataWrapper environment;
    /**
     * Shared by both failure paths, so network failures and error responses together get at most
     * three retries, and it persists because each retry is enqueued with this same callback
     * instance.
     */
    int retryCount;

    DeviceAccountCallback(ProvisionActivity activity, Bundle bundle, SharedDataWrapper environment) {
        this.activity = activity;
        this.bundle = bundle;
        this.environment = environment;
        retryCount = 0;
    }

    @Override
    public void onFailure(Call<TokenResponse> call, Throwable t) {
        // Three retries after the first attempt means up to four requests: failures at counts 0, 1
        // and 2 retry, and a failure at count 3 is reported.
        if (retryCount < 3) {
            retryCount++;
            // A Retrofit Call can be executed only once, so a clone is enqueued, and passing this
            // keeps the same retry counter.
            call.clone().enqueue(this);
        } else {
            LoggerKt.logFailureThrowable("onWorkingEnvironmentEnsured: onFailure: Provisioning failed :" +
                            "create device account failed", t,
                    FailureEvents.provisioningFailure("ProvisionScreen",
                            "Provisioning", "Device Account Creation"));
            AnalyticsUtils.getInstance(activity.getApplicationContext()).storeData(
                    "PROVISIONING", "FAILURE",
                    "DEVICE_ACCOUNT_CREATION_FAILED: " + (t != null ? t.toString() : ""));
            // View changes are posted with runOnUiThread so they happen on the main thread
            // whichever thread delivers the callback.
            activity.runOnUiThread(() -> {
                activity.statusText.setText(R.string.failed_to_create_device_account_2);
                activity.detailsText.setVisibility(View.GONE);
                activity.factoryResetButton.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> result) {
        if (result.isSuccessful()) {
            TokenResponse response = result.body();
            // Expects a successful response to carry a body with EMM and authentication token
            // fields; if any is absent this line throws.
            String token = response.getEmm().getAuthenticationToken().getToken();
            Logger.debug("ProvisionScreen", "onWorkingEnvironmentEnsured: " + response);
            // The base URL is concatenated directly, so it must end with a slash; for user id 42
            // the result ends in "api/user/42/".
            String userIdUrl = CommonsUtils.getEnvironmentBaseUrl(bundle) + "api/user/" + response.getEmm().getUserId() + "/";
            bundle.putString("googleUserAuthToken", token);
            bundle.putString("userIdUrl", userIdUrl);
            // Property processing and the config sync run only from the completion callback, after
            // the auth details have been saved.
            activity.saveAuthDetails(environment, bundle, () -> {
                activity.runOnUiThread(() -> {
                    activity.processDeviceProperties(bundle);
                });
                ExecutorUtils.runIo(() -> RemoteManager.getInstance(activity.getApplicationContext()).syncConfig());
            });
        } else {
            // These two codes are taken to mean EMM is not offered rather than a transient error,
            // so provisioning continues instead of retrying.
            if (result.code() == HttpURLConnection.HTTP_BAD_REQUEST || result.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                DpcUtils.setGoogleEmmAvailable(activity, false);
                activity.resumeProvisioning(bundle);
            } else {
                // retry any other error response up to three times
                if (retryCount < 3) {
                    retryCount++;
                    call.clone().enqueue(this);
                } else {
                    LoggerKt.logFailureThrowable("onWorkingEnvironmentEnsured: onResponse: Provisioning" +
                            " failed :create device account failed", null,
                            FailureEvents.provisioningFailure("ProvisionScreen",
                                    "Provisioning", "Device Account Creation"));
                    AnalyticsUtils.getInstance(activity.getApplicationContext()).storeData(
                            "PROVISIONING", "FAILURE",
                            "DEVICE_ACCOUNT_CREATION_FAILED: " + (result == null ? "" : result));
                    activity.runOnUiThread(() -> {
                        activity.statusText.setText(R.string.failed_to_create_device_account_1);
                        activity.detailsText.setVisibility(View.GONE);
                        activity.factoryResetButton.setVisibility(View.VISIBLE);
                    });
                }
            }
        }
    }
}
