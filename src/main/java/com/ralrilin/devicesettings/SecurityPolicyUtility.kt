/*
 * Turns device-template policy values into Android DevicePolicyManager settings, along with some
 * Knox and CSDK helper calls, and reports what was applied. Each apply method maps incoming
 * strings or models to platform constants, calls the matching setter and, in most paths, publishes
 * the result on EventBus under "SECURITY_STATUS" with its own key. The object holds no state
 * besides its log tag. applySystemUpdatePolicy calls applyCsdkUpdates for several update types,
 * writes any error text into the "system_updates" blueprint field, and returns an Outcome.
 */
package com.ralrilin.devicesettings

import android.app.admin.DevicePolicyManager
import android.app.admin.SystemUpdatePolicy
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.logging2.Logger
import com.elrarex.knox.KnoxUtils
import com.ralrilin.observer.EventBus
import com.ralrilin.registration.DevicePasswordPolicy
import com.ralrilin.elrarex.constants.PasswordQualities
import com.ralrilin.elrarex.models.device_template.blueprint.DeviceUpdatePolicy
import com.ralrilin.elrarex.utils.CSDKUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.Outcome
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.receivers.AdminReceiver
import com.ralrilin.elrarex.utils.toPair

object SecurityPolicyUtility {
private const val TAG = "SecurityPolicyUtility"

fun applyCsdkUpdates(context: Context) {
    if (CSDKUtils.isCSDKSupported(context)) {
        Logger.info(TAG, "applyCSDKUpdates: CSDK not supported")
        return
    }
    // When CSDK is activated, its features are processed. Otherwise this call only requests
    // activation and processes no features.
    if (CSDKUtils.isCSDKActivated(context)) {
        Logger.info(TAG, "applyCSDKUpdates: CSDK is activated, processing features")
        CSDKUtils.processCSDKFeatures(context)
    } else {
        Logger.info(TAG, "applyCSDKUpdates: CSDK is not activated, activating")
        CSDKUtils.requestCSDKActivation(context)
    }
}

private fun isSupportedForPackage(type: String?): Boolean {
    // below API 30 every password quality is allowed, from API 30 on only the listed qualities
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || PasswordQualities.getPasswordQualities().contains(type)
}

/**
 * Reads the device's current permission policy through the admin component and turns it back into
 * the same string names that applyPermissionPolicy accepts. The result is null when no
 * DevicePolicyManager is available or the value matches none of the three constants.
 */
fun getPermissionPolicy(context: Context): String? {
    val adminComponent = DpcUtils.getAdminComponent(context)
    val dpm = DpcUtils.getDevicePolicyManager(context)
    val permissionPolicy = dpm?.getPermissionPolicy(adminComponent)
    var policyString: String? = null
    // For example, a stored PERMISSION_POLICY_AUTO_GRANT yields "PERMISSION_POLICY_AUTO_GRANT".
    if (permissionPolicy != null && permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_PROMPT) {
        policyString = "PERMISSION_POLICY_PROMPT"
    } else if (permissionPolicy != null && permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT) {
        policyString = "PERMISSION_POLICY_AUTO_GRANT"
    } else if (permissionPolicy != null && permissionPolicy == DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY) {
        policyString = "PERMISSION_POLICY_AUTO_DENY"
    }
    return policyString
}

fun applyFrpAccounts(context: Context, frpAccounts: List<String>?) {
    // A null list and an empty list both disable FRP. Any other list enables FRP for exactly those
    // accounts.
    if (frpAccounts == null || frpAccounts.isEmpty()) {
        Logger.debug(TAG, "processFrpAccounts: clearing FRP data")
        DpcUtils.disableFrp(context)
    } else {
        Logger.debug(TAG, "processFrpAccounts: applying FRP")
        DpcUtils.enableFrp(context, frpAccounts.toTypedArray())
    }
    // Publishing happens on both branches. A null input is published as an empty array, while a
    // non-null input is published as the list it came in as.
    EventBus.publish(
       "SECURITY_STATUS",
        toPair("frp_googles", frpAccounts ?: emptyArray<String>())
    )
}

fun applyPasswordPolicy(context: Context, devicePasswordPolicy: DevicePasswordPolicy?) {
    Logger.debug(TAG, "processPasswordPolicy: devicePasswordPolicy = $devicePasswordPolicy")
    // Collects only the values that were actually passed on to the device, so the published event
    // reflects what was applied rather than what was requested.
    val appliedDevicePasswordPolicy = DevicePasswordPolicy()
    val devicePolicyManager = DpcUtils.getDevicePolicyManager(context)
    val componentName = AdminReceiver.getComponentName(context)
    try {
        if (devicePasswordPolicy != null) {
            val passwordQuality = devicePasswordPolicy.passwordQuality
            // The quality string is recorded before it is matched. A value that reaches the empty
            // else branch sets nothing on the device but still appears in the published policy.
            appliedDevicePasswordPolicy.passwordQuality = passwordQuality
            when (passwordQuality) {
                "PASSWORD_QUALITY_UNSPECIFIED" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED
                )
                "PASSWORD_QUALITY_SOMETHING" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_SOMETHING
                )
                "PASSWORD_QUALITY_BIOMETRIC_WEAK" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK
                )
                "PASSWORD_QUALITY_NUMERIC" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                )
                "PASSWORD_QUALITY_NUMERIC_COMPLEX" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Below API 21 this quality sets nothing, although it is still recorded.
                    devicePolicyManager.setPasswordQuality(
                        componentName,
                        DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX
                    )
                }
                "PASSWORD_QUALITY_ALPHABETIC" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
                )
                "PASSWORD_QUALITY_ALPHANUMERIC" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                )
                "PASSWORD_QUALITY_COMPLEX" -> devicePolicyManager.setPasswordQuality(
                    componentName,
                    DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
                )
                else -> {
                }
            }

            // set the minimum length only if the quality allows it on this API level
            if (isSupportedForPackage(passwordQuality)) {
                // A missing minimum length is sent as 0. For example, NUMERIC with length 6 on API
                // 29 sets numeric quality, sets minimum length 6 and publishes both values.
                devicePolicyManager.setPasswordMinimumLength(
                    componentName,
                    devicePasswordPolicy.minimumPasswordLength ?: 0
                )
                appliedDevicePasswordPolicy.minimumPasswordLength =
                    devicePasswordPolicy.minimumPasswordLength ?: 0
            }
            // UNSPECIFIED may already have had its length set above. This block forces the length
            // back to 0 before the password itself is cleared.
            if ("PASSWORD_QUALITY_UNSPECIFIED" == passwordQuality) {
                Logger.debug(TAG, "processPasswordPolicy: clearing password")
                // clear the minimum length only where it is supported on this API level
                if (isSupportedForPackage(passwordQuality)) {
                    Logger.debug(TAG, "processPasswordPolicy: clearing password minimum length")
                    devicePolicyManager.setPasswordMinimumLength(componentName, 0)
                    appliedDevicePasswordPolicy.minimumPasswordLength = 0
                }
                // Runs whether or not the minimum length was reset, so the password is cleared on
                // every API level.
                PolicyUtils.clearPassword(context)
            }
        } else {
            // clear password
            devicePolicyManager.setPasswordQuality(
                componentName,
                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED
            )
            devicePolicyManager.setPasswordMinimumLength(componentName, 0)
            PolicyUtils.clearPassword(context)
            // A null policy is therefore published as UNSPECIFIED with length 0, matching the
            // settings just applied.
            appliedDevicePasswordPolicy.passwordQuality = "PASSWORD_QUALITY_UNSPECIFIED"
            appliedDevicePasswordPolicy.minimumPasswordLength = 0
        }
    } catch (ex: Exception) {
        // Any exception from a setter is logged and swallowed. Steps after the failure are
        // skipped, but the event below still publishes whatever was recorded up to that point.
        Logger.errorWithThrowable(
            TAG,
            "processPasswordPolicy: error occurred while setting password policy",
            ex
        )
    }
    EventBus.publish(
        "SECURITY_STATUS",
        toPair("device_password_policy", appliedDevicePasswordPolicy)
    )
}

/**
 * Expects the string names that getPermissionPolicy produces. It does nothing for a null or empty
 * policy: no setter call, no log of the device value and no event.
 */
fun applyPermissionPolicy(
    devicePolicyManager: DevicePolicyManager,
    adminComponent: ComponentName?,
    permissionPolicy: String?
) {
    Logger.debug(TAG, "processPermissionPolicy: permissionPolicy = $permissionPolicy")

    if (!TextUtils.isEmpty(permissionPolicy)) {
        // An unrecognised non-empty string sets nothing, but it is still logged and published
        // below as given. The known values require a non-null adminComponent, or `!!` throws.
        when (permissionPolicy) {
            "PERMISSION_POLICY_PROMPT" -> devicePolicyManager.setPermissionPolicy(
                adminComponent!!,
                DevicePolicyManager.PERMISSION_POLICY_PROMPT
            )
            "PERMISSION_POLICY_AUTO_GRANT" -> devicePolicyManager.setPermissionPolicy(
                adminComponent!!,
                DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT
            )
            "PERMISSION_POLICY_AUTO_DENY" -> devicePolicyManager.setPermissionPolicy(
                adminComponent!!,
                DevicePolicyManager.PERMISSION_POLICY_AUTO_DENY
            )
        }

        // log the policy the device now reports
        Logger.debug(
            TAG,
            "processPermissionPolicy: DevicePolicyManager permission policy is set to " + devicePolicyManager.getPermissionPolicy(
                adminComponent
            )
        )

        // publish event
        EventBus.publish(
            "SECURITY_STATUS",
            toPair("permission_policy", permissionPolicy)
        )
    }
}


/**
 * Builds at most one SystemUpdatePolicy from the template type while tracking a status flag and an
 * error message. The platform policy is set only when one was built, and the outcome is a Failure
 * whenever a branch cleared the flag.
 */
fun applySystemUpdatePolicy(context: Context, deviceUpdatePolicy: DeviceUpdatePolicy?): Outcome<Boolean> {
    var statusMessage: String? = null
    var systemUpdatePolicy: SystemUpdatePolicy? = null
    var status = true

    // Both a null model and a null type skip all work and fall through to the Success return at
    // the end.
    if (deviceUpdatePolicy?.type != null) {
        Logger.debug(
            TAG,
            "processSystemUpdatePolicy: update policy type = " + deviceUpdatePolicy.type
        )
        when (deviceUpdatePolicy.type) {
            "TYPE_INSTALL_AUTOMATIC" -> {
                KnoxUtils.setKnoxUpdatePolicy(context, true)
                systemUpdatePolicy = SystemUpdatePolicy.createAutomaticInstallPolicy()
                applyCsdkUpdates(context)
            }
            "TYPE_INSTALL_WINDOWED" -> {
                KnoxUtils.setKnoxUpdatePolicy(context, true)
                // check for required maintenance window arguments
                val maintenanceWindowStart = deviceUpdatePolicy.maintenanceWindowStart
                val maintenanceWindowEnd = deviceUpdatePolicy.maintenanceWindowEnd
                if (maintenanceWindowStart != null && maintenanceWindowEnd != null) {
                    // validate maintenance window arguments
                    if (maintenanceWindowStart in 0..1439 && maintenanceWindowEnd in 0..1439) {
                        // The window bounds are minutes after midnight, so 120 and 240 mean an
                        // install window from 02:00 to 04:00. A start value of 1500 fails the
                        // range check and makes the call a Failure.
                        systemUpdatePolicy = SystemUpdatePolicy.createWindowedInstallPolicy(
                            maintenanceWindowStart,
                            maintenanceWindowEnd
                        )
                    } else {
                        Logger.error(
                            TAG,
                            "processSystemUpdatePolicy: maintenance window params are invalid"
                        )
                        statusMessage = "Maintenance window params are invalid"
                        status = false
                    }
                } else {
                    Logger.error(
                        TAG,
                        "processSystemUpdatePolicy: maintenance window params absent"
                    )
                    statusMessage = "Maintenance window params absent"
                    status = false
                }

                // Runs even when the window was invalid or absent, after Knox updates were already
                // switched on above.
                applyCsdkUpdates(context)
            }
             "TYPE_POSTPONE" -> {
                 KnoxUtils.setKnoxUpdatePolicy(context, true)
                 systemUpdatePolicy = SystemUpdatePolicy.createPostponeInstallPolicy()
                 applyCsdkUpdates(context)
             }
             "TYPE_INSTALL_DISABLED" -> {
                 // Knox is tried first. Only when it reports false does the code look at CSDK
                 // support to choose between failing and the CSDK path.
                 if (KnoxUtils.setKnoxUpdatePolicy(context, false)) {
                     Logger.debug(
                         TAG, "processSystemUpdatePolicy: OTA Updates Disabled Through Knox"
                     )
                 } else if (CSDKUtils.isCSDKSupported(context)) {
                     Logger.error(
                         TAG,
                         "processSystemUpdatePolicy: disabling system updates not supported"
                     )
                     statusMessage =
                         "System update policy Disable Updates is not compatible on this device."
                     status = false
                 } else {
                     applyCsdkUpdates(context)
                     // Leaving the policy null means nothing is set through DevicePolicyManager
                     // and no "device_update_policy" event is published for this type.
                     systemUpdatePolicy = null
                 }
             }
             else -> {
                 // An unknown type changes no setting and no Knox or CSDK state; it only produces
                 // a Failure outcome.
                 Logger.error(TAG, "processSystemUpdatePolicy: invalid system update policy")
                 statusMessage = "Invalid system update policy"
                 status = false
            }
        }
        // Only the automatic, valid windowed and postpone paths reach this block.
        if (systemUpdatePolicy != null) {
            Logger.debug(
                TAG, ("processSystemUpdatePolicy: setting the system update policy to type = "
                        + systemUpdatePolicy.policyType)
            )

            val devicePolicyManager = DpcUtils.getDevicePolicyManager(context)
            // The event below carries the template model rather than the platform policy object.
            devicePolicyManager.setSystemUpdatePolicy(AdminReceiver.getComponentName(context), systemUpdatePolicy)

            // publish security update policy event
            EventBus.publish(
                "SECURITY_STATUS",
                toPair("device_update_policy", deviceUpdatePolicy)
            )
        }

        // update blueprint with error message
        val blueprintRepository = BlueprintRepository.getInstance(context)
        val systemUpdatesBlueprintField =
            blueprintRepository.getField("system_updates")
        // The error message is written only when both the field and a message exist. A successful
        // call leaves any earlier message on the field as it was.
        if (systemUpdatesBlueprintField != null) {
            if (statusMessage != null) {
                systemUpdatesBlueprintField.field_error_message = statusMessage
                blueprintRepository.addOrUpdateField(systemUpdatesBlueprintField)
            }
        }
        // A Failure without a message falls back to the generic text, although every branch that
        // clears the flag also sets a message.
        return if (status)
            Outcome.Success(true)
        else Outcome.Failure(statusMessage ?: "Error occurred while applying system update policy")
    }
    // The absence of a policy is logged as an error, yet the method still reports Success.
    Logger.error(TAG, "processSystemUpdatePolicy: system update policy absent")
    return Outcome.Success(true)
}
}
