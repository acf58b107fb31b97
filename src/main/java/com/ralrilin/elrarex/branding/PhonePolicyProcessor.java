/*
 * Turns a phone policy into JSON for a preference entry and, when a policy is present, publishes
 * its id on the event bus for listeners of call restrictions.
 */
package com.ralrilin.elrarex.branding;

import android.content.Context;

import com.ralrilin.observer.EventBus;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import com.google.gson.Gson;

import io.selvarex.commons.PrefsHelper;

public class PhonePolicyProcessor {

    private final Context context;
    private final PhonePolicy phonePolicy;

    public PhonePolicyProcessor(PhonePolicy phonePolicy, Context context) {
        this.context = context;
        this.phonePolicy = phonePolicy;
    }

    public void savePolicy() {
        // Store the policy as JSON, then announce the new call restrictions
        PrefsHelper
                .getPreferences(context, "localPolicyPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("policyPhonePrefs", new Gson().toJson(phonePolicy));

        // Gson turns a null policy into the string "null"; only a non-null policy is announced.
        if (phonePolicy != null) {
            EventBus.publish("CALL_RESTRICTIONS_STATUS", ExtensionsKt.toPair("phone_policy_id", phonePolicy.getId()));
        }
    }
}
