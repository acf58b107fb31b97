/*
 * Turns a provisioning state into the status text shown for it. getStatusRes maps each state to a
 * string resource, and several states share one. getStatusText uses it for every state except the
 * date-time and update failures, whose text comes from the matching SetupFailure description.
 */
package com.ralrilin.provisioning;

import android.content.Context;

import com.ralrilin.provisioning.BaseProvisioner.ProvisioningState;
import com.ralrilin.elrarex.constants.SetupFailure;

import io.selvarex.elrarex.R;

class ProvisionStatusText {
    /**
     * Any state not listed falls to default and gets R.string.empty_string, so a new state shows
     * blank text until a case is added. A null state throws NullPointerException at the switch.
     */
    protected static int getStatusRes(ProvisioningState state) {
        switch (state) {
            case INIT:
                return R.string.initializing;
            case REQUESTING_ADMIN:
                return R.string.requesting_admin_privs;
            case WAITING_FOR_INTERNET:
                return R.string.waiting_for_internet;
            case FIXING_DATE_TIME:
                return R.string.configuring_system;
            // The three update checks share one message, so the status text cannot tell them
            // apart.
            case CHECKING_HELPER_UPDATE:
            case CHECKING_SOFTWARE_UPDATE:
            case CHECKING_DPC_UPDATE:
                return R.string.checking_updates;
            case UPDATING_HELPER:
                return R.string.fetching_dependencies;
            case UPDATING_DPC:
                return R.string.updating;
            case BINDING_HELPER:
                return R.string.starting_services;
            case LOCATING_ENDPOINT:
            case FETCHING_PAYLOAD:
                return R.string.communicating_with_esper_cloud;
            case POST_PAYLOAD_FETCH:
                return R.string.preparing_for_provision;
            case STARTED_PROVISIONING:
                return R.string.provisioning_device;
            case FINISHED_PROVISIONING:
                return R.string.finished_provisioning;
            case WAITING_FOR_ADMIN_REGRANT:
                return R.string.waiting_for_admin_regrant;
            case WAITING_FOR_ADMIN_GRANT:
                return R.string.waiting_for_admin_grant;
            case ABORTED:
                return R.string.provisioning_aborted;
            case REBOOTING_DEVICE:
                return R.string.preprovisioning_reboot_message;
            case WAITING_FOR_PASSCODE:
            // Both the first passcode prompt and the retry after a wrong passcode show
            // R.string.auth.
            case WRONG_PASSCODE_RE_WAITING:
                return R.string.auth;
            default:
                return R.string.empty_string;
        }
    }

    protected static String getStatusText(Context context, ProvisioningState state) {
        switch (state) {
            // These three failures are handled before getStatusRes, which lists none of them and
            // would return empty text.
            case DATE_TIME_FIXING_FAILED:
                return SetupFailure.DATE_TIME_FIXING_FAILED.getDescription(context);
            case HELPER_UPDATE_FAILED:
                return SetupFailure.SELVAREX_HELPER_UPDATE_FAILED.getDescription(context);
            case DPC_UPDATE_FAILED:
                return SetupFailure.SELVAREX_DPC_UPDATE_FAILED.getDescription(context);
            default:
                return context.getString(getStatusRes(state));
        }
    }
}
