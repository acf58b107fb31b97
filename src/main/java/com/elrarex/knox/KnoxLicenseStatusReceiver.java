/*
 * Handles the Knox license status broadcast in the background by checking the intent, reading the
 * error code, and then either completing activation or reporting the failure. On code 0 it records
 * license approval. It then uses the DPC bridge from KnoxUtils to apply feature flags, device
 * parameters, the factory-reset and navigation-bar policies and the saved locale before calling
 * finishActivation. Each listed failure code clears the stored Knox secret and shows and logs a
 * localized message. Codes outside that list are only reported.
 */
package com.elrarex.knox;

import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.text.TextUtils;

import com.ralrilin.elrarex.utils.DpcBaseUtils;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

public class KnoxLicenseStatusReceiver extends BaseReceiver {
    /**
     * Tag passed to every Logger call in this receiver.
     */
    String logTag = "KnoxLicenseStatusReceiver";

    @Override
    protected void onReceiveInBackground(Context context, Intent intent) {
        super.onReceiveInBackground(context, intent);

        // A null intent and a null action both show the same klm_no_intent_action toast and stop
        // without touching any license state.
        if (intent == null) {
            String s = context.getString(KnoxResourceIds.klm_no_intent_action);
            DpcBaseUtils.showToast(s, context);
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            String s = context.getString(KnoxResourceIds.klm_no_intent_action);
            DpcBaseUtils.showToast(s, context);
            return;
        }

        // Any other action falls through with no message or log.
        if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
            // 299 is the fallback when the error-code extra is absent, and no case matches it. A
            // missing extra therefore ends in the default branch and is reported as an unknown
            // code.
            int errCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", 299);
            // Holds the string resource of the failure message chosen by each error case.
            int errMgs;

            switch (errCode) {
                case 0:
                    String message = context.getString(KnoxResourceIds.klm_activated_succesfully);
                    DpcBaseUtils.showToast(message, context);
                    Logger.debug(logTag, context.getString(KnoxResourceIds.klm_activated_succesfully));

                    // Approval is recorded before the bridge check, so it stays set even if the
                    // method returns early below because no bridge is registered.
                    KnoxUtils.setLicenseApproved(context, true);
                    Logger.debug(logTag, "Knox is activated, updating feature flags");

                    // make sure the DPC bridge is initialized
                    if (KnoxUtils.getDpcBridge() == null) {
                        Logger.error(logTag, "onReceiveIntentBackground: KnoxDpcBridge is null, returning...");
                        return;
                    }

                    // Flags are applied here first because hideNavigationBar2 below is passed the
                    // result of shouldHideNavigationBar.
                    KnoxUtils.getDpcBridge().applyFeatureFlags(context);
                    KnoxUtils.disableDozeForDpc(context);
                    KnoxUtils.applyDpcParams(context);

                    UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                    // The DISALLOW_FACTORY_RESET user restriction, read with false as its default,
                    // picks the path. When it is set, the bridge decides whether Knox also blocks
                    // factory reset. Otherwise Knox factory reset is explicitly allowed.
                    boolean hasNoFactoryResetUserRestrictionSet = userManager.getUserRestrictions().getBoolean(UserManager.DISALLOW_FACTORY_RESET, false);
                    if (hasNoFactoryResetUserRestrictionSet) {
                        updateFactoryResetPolicy(context);
                    } else {
                        KnoxUtils.allowFactoryReset2(context, true);
                    }

                    KnoxUtils.hideNavigationBar2(context, KnoxUtils.getDpcBridge().shouldHideNavigationBar(context));
                    KnoxUtils.getDpcBridge().resetLicenseState(context);

                    String savedLocale = KnoxUtils.getDpcBridge().getSavedLocale(context);
                    // TextUtils.isEmpty treats null and the empty string alike, so either one
                    // skips the locale change and only logs an error.
                    if(!TextUtils.isEmpty(savedLocale)) {
                        KnoxUtils.setSystemLocale2(context, savedLocale);
                    } else {
                        Logger.error(logTag, "onReceiveIntentBackground: savedLocale is empty, not setting locale from KnoxLicenseStatusReceiver.");
                    }

                    // finishActivation is the last bridge call, made after every policy and the
                    // locale have been applied.
                    KnoxUtils.getDpcBridge().finishActivation(context);
                    break;

                // Every listed failure case follows one pattern: pick the message resource, clear
                // the stored Knox secret, then toast and log that message at debug level.
                case 101:
                    errMgs = KnoxResourceIds.err_klm_null_params;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 102:
                    errMgs = KnoxResourceIds.err_klm_unknown;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 201:
                    errMgs = KnoxResourceIds.err_klm_licence_invalid_license;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 203:
                    errMgs = KnoxResourceIds.err_klm_licence_terminated;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 204:
                    errMgs = KnoxResourceIds.err_klm_invalid_package_name;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 205:
                    errMgs = KnoxResourceIds.err_klm_not_current_date;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 301:
                    errMgs = KnoxResourceIds.err_klm_internal;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 401:
                    errMgs = KnoxResourceIds.err_klm_internal_server;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 501:
                    errMgs = KnoxResourceIds.err_klm_network_disconnected;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 502:
                    errMgs = KnoxResourceIds.err_klm_network_general;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                case 601:
                    errMgs = KnoxResourceIds.err_klm_user_disagrees_license_agreement;
                    KnoxUtils.clearKnoxSecret(context);

                    DpcBaseUtils.showToast(context.getString(errMgs), context);
                    Logger.debug(logTag, context.getString(errMgs));
                    break;

                default:
                    // The status extra may be absent, in which case null is passed as the second
                    // format argument after the numeric code. The stored secret is not cleared in
                    // this branch.
                    String statusMessage = intent.getStringExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                    String s = context.getString(KnoxResourceIds.err_klm_code_unknown, errCode, statusMessage);

                    DpcBaseUtils.showToast(s, context);
                    Logger.debug(logTag, s);
                    break;
            }
        }
    }

    /**
     * Only ever disables factory reset, and only when the bridge reports it is not allowed. An
     * allowed result leaves the Knox setting unchanged. It dereferences getDpcBridge() with no
     * null check, so the bridge must already be set, as it is when called from
     * onReceiveInBackground.
     */
    public void updateFactoryResetPolicy(Context context) {
        if (!KnoxUtils.getDpcBridge().isFactoryResetAllowed(context)) {
            KnoxUtils.allowFactoryReset2(context, false);
        }
    }

}
