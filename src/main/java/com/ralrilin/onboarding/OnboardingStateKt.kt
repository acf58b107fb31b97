/*
 * Reads and records the onboarding/provisioning state, kept as an int in the private preferences
 * file "Onb&ProvStateManagement" under a key of the same name, and maps states to UI strings.
 * getOnboardingState turns the stored int back into a ProvisioningState, and isProvisioningBegun
 * builds on it. saveOnboardingState goes the other way and may also report the state name to the
 * server. resolveProvisioningFlag and saveOnboardingState both branch on whether DpcUtils reports
 * the device as provisioned.
 */
@file:JvmName("OnboardingStateKt")

package com.ralrilin.onboarding

import android.content.Context
import app.logging2.Logger
import com.ralrilin.onboarding.api.OnboardingRepository
import com.ralrilin.elrarex.utils.DpcUtils
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.commons.provisioning.fromIntState
import io.selvarex.elrarex.R

fun getOnboardingState(context: Context): ProvisioningState? {
    // -1 is read when the key is absent, and fromIntState's result is nullable, so callers must
    // handle null.
    val state: Int  = PrefsHelper.getPreferences(context, "Onb&ProvStateManagement", Context.MODE_PRIVATE).getIntOrDefault(
        "Onb&ProvStateManagement", -1)

    Logger.debug("OnbAndProvStateManagement", "getOnboardingAndProvisioningState :: $state")
    return fromIntState(state)
}

fun isProvisioningBegun(context: Context): Boolean {
    // A null state counts as not begun.
    return getOnboardingState(context)?.provisioningBegun ?: false
}

fun getStateStringResource(state: ProvisioningState): Int {

    // Default for any state without a branch below, reached through the empty else; e.g. STARTED
    // gives initializing, while an unlisted state keeps onboarding_in_progess.
    var res = R.string.onboarding_in_progess

    when (state) {
        ProvisioningState.STARTED -> {
            res = R.string.initializing
        }

        ProvisioningState.WAITING_FOR_ADMIN_REGRANT -> {
            res = R.string.waiting_for_admin_regrant
        }

        ProvisioningState.REQUESTING_ADMIN, ProvisioningState.WAITING_FOR_ADMIN_GRANT-> {
            res = R.string.waiting_for_admin_grant
        }

        ProvisioningState.GRANTING_PERMISSIONS, ProvisioningState.REBOOTING_DEVICE -> {
            res = R.string.configuring_system
        }
        ProvisioningState.WAITING_FOR_INTERNET -> {
            res = R.string.waiting_for_internet
        }
        ProvisioningState.REGISTERING_DEVICE -> {
            res = R.string.device_registration
        }

        ProvisioningState.WAITING_FOR_APPROVAL -> {
            res = R.string.onboarding_approval_required
        }

        ProvisioningState.REJECTED -> {
            res = R.string.rejected
        }

        ProvisioningState.UPDATING_HELPER, ProvisioningState.BINDING_HELPER, ProvisioningState.UPDATING_DPC-> {
            res = R.string.checking_for_updates
        }

        ProvisioningState.PUSHING_DEVICE_PROPERTIES -> {
            res = R.string.sending_device_details
        }

        ProvisioningState.DEVICE_PROPERTIES_FAILED -> {
            res = R.string.failed_pushing_device_details
        }

        ProvisioningState.ONBOARDING_FAILED -> {
            res = R.string.device_onboarding_failed
        }

        else -> {}
    }
    return res
}

fun resolveProvisioningFlag(context: Context, defaultProvisioning: Boolean): Boolean {

    // An unprovisioned device gets the caller's default back unchanged; only a provisioned one
    // asks CommonsUtils, passing the default along.
    return if (DpcUtils.isProvisioned(context)) {
        CommonsUtils.isOnboardingAndManagementEnabled(
            context,
            defaultProvisioning
        )
    } else {
        defaultProvisioning
    }
}

fun saveOnboardingState(context: Context, state: ProvisioningState) {

    PrefsHelper.getPreferences(context, "Onb&ProvStateManagement", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("Onb&ProvStateManagement", state.intState)

    // Server sync needs the state's syncWithServer flag plus either an unprovisioned device or a
    // pending active-state patch; e.g. a provisioned device with no patch required sends nothing.
    if (state.syncWithServer && (!DpcUtils.isProvisioned(context) || CommonsUtils.isActiveStatePatchRequired(context)))
        OnboardingRepository.patchDeviceState(context, state.name)
}
