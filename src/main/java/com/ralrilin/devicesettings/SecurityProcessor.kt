/*
 * Applies the security part of a device blueprint during provisioning and obtains the enterprise
 * auth token. parseBlueprintFields picks security, permission policy and system update fields out
 * of a revision. runBlueprint or runState later reads those fields back from repository by
 * blueprintType and applies each one only when ApplyAll is set or the field is locked. After each
 * step a ProvisioningState is published. Token generation sends the auth bundle to EnterpriseApi,
 * retries failed attempts, saves the result through AuthDetailsStore and publishes
 * TOKEN_GENERATED. One shared instance is kept in the companion and replaced once it is no longer
 * active.
 */
package com.ralrilin.devicesettings

import com.ralrilin.elrarex.utils.DpcBaseUtils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.RequiresApi
import app.logging2.Logger
import app.sync.toBoolean
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.security.AuthDetailsStore
import com.ralrilin.registration.DevicePasswordPolicy
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.selvarex_monitoring.status.SafetyNetChecker
import com.ralrilin.elrarex.api.EnterpriseApi
import com.ralrilin.elrarex.models.device_template.BlueprintField
import com.ralrilin.elrarex.models.device_template.blueprint.BlueprintRevision
import com.ralrilin.elrarex.models.login_models.Profile
import com.ralrilin.elrarex.models.login_models.User
import com.ralrilin.elrarex.models.provisioning_models.ProvisioningFailureDetails
import com.ralrilin.elrarex.models.token_models.TokenResponse
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.ExecutorUtils
import com.ralrilin.elrarex.utils.Outcome
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.PrefsHelper
import io.selvarex.commons.UpdateCallback
import io.selvarex.commons.provisioning.ProvisioningState
import io.selvarex.elrarex.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts both as a BlueprintProcessor, driven by state names through runState, and as an
 * AuthDetailsStore, passing itself to AuthDetailsStore.Saver when token details are saved.
 */
class SecurityProcessor(context: Context) : BlueprintProcessor(context), AuthDetailsStore {
    override val tag: String get() = "SecurityProcessor"
    /**
     * The same string is handed to getFields and getField when fields are parsed and to
     * getAllFieldsForProcessor when they are applied, which ties parsing and applying together.
     */
    override val blueprintType: String get() = "SecurityProcessor"
    override fun getLogTag(): String = tag

    /**
     * Builds the list from three sources in order: all security fields (with the
     * screen-off-timeout setting name passed as an extra list argument), the permission_policy
     * field of the application section, and the system_updates field of the revision itself. A
     * missing section or field is skipped, so a revision with none of them yields an empty list.
     */
    override fun parseBlueprintFields(
        revision: BlueprintRevision,
        args: Map<String, Any?>?
    ): List<BlueprintField> = ArrayList<BlueprintField>().apply {
        Logger.debug(tag, "getRelevantBlueprintDetails: security = ${revision.security}")
        revision.security?.getFields(blueprintType, listOf(Settings.System.SCREEN_OFF_TIMEOUT), gson)?.let {
            Logger.debug(tag, "getRelevantBlueprintDetails: adding security fields")
            addAll(it)
        }

        Logger.debug(tag, "getRelevantBlueprintDetails: application = ${revision.application}")
        revision.application?.getField(Key.PERMISSION_POLICY, blueprintType, gson)?.let {
            Logger.debug(tag, "getRelevantBlueprintDetails: adding permission_policy field")
            add(it)
        }

        revision.getField(Key.SYSTEM_UPDATES, blueprintType, gson)?.let {
            Logger.debug(tag, "getRelevantBlueprintDetails: adding system_updates field")
            add(it)
        }
    }

    override fun runBlueprint(args: Map<String, Any?>?) {
        // ApplyAll arrives as an untyped value and is converted with toBoolean. A missing entry
        // leaves applyAll null, and isEnabled turns that into the single flag used for every
        // field.
        val applyAll = args?.get("ApplyAll")?.run { toBoolean(this) }
        applyBlueprintFields(applyAll)
        Logger.debug(tag, "applyBlueprintInternal: finished processing")
        // BLUEPRINT_APPLIED is published only while the processor is still active, after
        // applyBlueprintFields has already published SECURITY_POLICY_PROCESSED on both of its
        // paths.
        takeIf { isActive }?.publishState(ProvisioningState.BLUEPRINT_APPLIED.name, false)
    }

    /**
     * Each state name selects one step, and a name not listed falls through the when and does
     * nothing. The analysis branch runs SecurityAnalysis in this call before publishing the same
     * state with true as the second argument.
     */
    override fun runState(state: String, resume: Boolean, activity: Activity?, args: Map<String, Any?>?) {
        when (state) {
            ProvisioningState.SECURITY_ANALYSIS_COMPLETE.name -> {
                SecurityAnalysis.getInstance().analyseAndSaveResult(context)
                publishState(ProvisioningState.SECURITY_ANALYSIS_COMPLETE.name, true)
            }

            ProvisioningState.SECURITY_PROCESSING_STARTED.name -> startSecurityProcessing(activity)
            ProvisioningState.TOKEN_GENERATED.name -> {
                // A bundle passed in args wins over the one stored by DpcBaseUtils. If both are
                // missing, generateAuthToken fails provisioning.
                val authBundle = args?.get("AUTH_BUNDLE") as? Bundle ?: DpcBaseUtils.getAuthDetailsBundle(context)
                generateAuthToken(authBundle)
            }

            ProvisioningState.PERMISSION_POLICY_PROCESSED.name -> {
                val applyAll = args?.get("ApplyAll")?.run { toBoolean(this) }
                applyPermissionPolicy(applyAll)
            }

            ProvisioningState.SECURITY_POLICY_PROCESSED.name -> {
                val applyAll = args?.get("ApplyAll")?.run { toBoolean(this) }
                applyBlueprintFields(applyAll)
            }
        }
    }

    private fun applyBlueprintFields(applyAll: Boolean?) {
        // Fields are keyed by name_of_field so processSecurityPolicy can look them up by the Key
        // constants, and a duplicate name keeps the last field. When the repository returns null,
        // nothing is applied but SECURITY_POLICY_PROCESSED is still published. An empty list still
        // goes through processSecurityPolicy, which publishes the same state itself.
        repository.getAllFieldsForProcessor(blueprintType)?.associate { it.name_of_field to it }?.let {
            processSecurityPolicy(it, isEnabled(applyAll))
        } ?: publishState(ProvisioningState.SECURITY_POLICY_PROCESSED.name)
    }

    /**
     * Requires an Activity because SafetyNetChecker is built with one. Without it, publishFailure
     * is called and no state is published.
     */
    private fun startSecurityProcessing(activity: Activity?) {
        if (activity == null) {
            val errorMessage = context.getString(R.string.failed_to_provision)
            publishFailure(
                ProvisioningFailureDetails(
                    "startSecurityProcessing : activity context is null",
                    "Activity context is null while starting security processing",
                    errorMessage,
                    "Provisioning terminated",
                    false
                )
            )
        } else {
            SafetyNetChecker(context, activity).checkSafetyNet()
            Logger.debug(tag, "startSecurityProcessing: started security processor")
            // SECURITY_ANALYSIS_COMPLETE is published right after checkSafetyNet returns.
            publishState(ProvisioningState.SECURITY_ANALYSIS_COMPLETE.name, true)
        }
    }

    private fun applyPermissionPolicy(applyAll: Boolean?) {
        // Below API 23 the policy is skipped, but PERMISSION_POLICY_PROCESSED is published on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionPolicy = repository.getField(Key.PERMISSION_POLICY)
            processPermissionPolicy(isEnabled(applyAll), permissionPolicy)
        }

        publishState(ProvisioningState.PERMISSION_POLICY_PROCESSED.name)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun processPermissionPolicy(applyAll: Boolean, permissionPolicy: BlueprintField?) {
        Logger.debug(tag, "getPermissionPolicyAndProcess: policy = $permissionPolicy")
        permissionPolicy?.run {
            takeIf {
                applyAll || locked == true
            }?.let {
                Logger.debug(tag, "getPermissionPolicyAndProcess: processing permission policy")
                val devicePolicyManager = DpcUtils.getDevicePolicyManager(context)
                val component = DpcUtils.getAdminComponent(context)
                SecurityPolicyUtility.applyPermissionPolicy(devicePolicyManager, component, it.value)
            }
        }
    }

    /**
     * Handles fields in a fixed order: system updates and permission policy on API 23+, password
     * quality, ADB, factory reset on API 21+, then keyguard and safe boot on API 23+. Each uses
     * the same gate of applyAll or locked == true, and a key absent from the map is skipped.
     * SECURITY_POLICY_PROCESSED is published once at the end, whatever was applied.
     */
    private fun processSecurityPolicy(fields: Map<String, BlueprintField>, applyAll: Boolean) {
        Logger.debug(tag, "processSecurityPolicy: $fields")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(tag, "processSecurityPolicy: map[system_updates] = ${fields[Key.SYSTEM_UPDATES]}")
            fields[Key.SYSTEM_UPDATES]?.run {
                takeIf { applyAll || locked == true }
            }?.let { field ->
                Logger.debug(tag, "processSecurityPolicy: processing policy = system_updates")
                // The update policy value is read through getObjectValue. On failure a blueprint
                // revert starts with the error message, yet processing goes on to the remaining
                // fields and still publishes at the end.
                when (val outcome = SecurityPolicyUtility.applySystemUpdatePolicy(context, repository.getObjectValue(field))) {
                    is Outcome.Failure<*> -> {
                        Logger.debug(
                            tag,
                            "processSecurityPolicy: processing policy = system_updates, failure = ${outcome.errorMessage}"
                        )
                        beginBlueprintRevert(outcome.errorMessage)
                    }

                    is Outcome.Success<*> -> {
                        Logger.debug(
                            tag,
                            "processSecurityPolicy: processing policy = system_updates, success = ${outcome.data as Boolean}"
                        )
                    }
                }
            }

            // Called directly rather than through applyPermissionPolicy, so this path does not
            // publish PERMISSION_POLICY_PROCESSED.
            processPermissionPolicy(applyAll, fields[Key.PERMISSION_POLICY])
        }

        Logger.debug(
            tag,
            "processSecurityPolicy: " + "map[${Key.PASSWORD_QUALITY}] = ${fields[Key.PASSWORD_QUALITY]}"
        )
        // Password quality also needs a non-null value. The minimum length comes from the
        // repository's separate minimum_password_length entry, not from the fields map.
        fields[Key.PASSWORD_QUALITY]?.run {
            takeIf { applyAll || locked == true }
        }?.takeIf { it.value != null }?.let { passwordQuality ->
            Logger.debug(tag, "processSecurityPolicy: processing policy = password_quality")
            val devicePasswordPolicy = DevicePasswordPolicy(
                passwordQuality.value,
                repository.getIntByName("minimum_password_length")
            )
            SecurityPolicyUtility.applyPasswordPolicy(context, devicePasswordPolicy)
        }

        Logger.debug(tag, "processSecurityPolicy: map[${Key.ADB_DISABLED}] = ${fields[Key.ADB_DISABLED]}")

        fields[Key.ADB_DISABLED]?.run {
            takeIf { applyAll || locked == true }
        }?.let {
            // A null from getBooleanValue skips the setting entirely. The preference gets the
            // inverse value: adb_disabled true disables debugging on API 21+ and passes false to
            // applyPreferences. On older versions only the preference is written.
            repository.getBooleanValue(it)?.let { adbDisabled ->
                Logger.debug(tag, "processSecurityPolicy: processing setting = adb_disabled, $adbDisabled")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    disableAdbDebugging(context, adbDisabled)
                }

                applyPreferences(context, !adbDisabled)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(tag, "processSecurityPolicy: fields[${Key.FACTORY_RESET_DISABLED}] = ${fields[Key.FACTORY_RESET_DISABLED]}")
            fields[Key.FACTORY_RESET_DISABLED]?.run {
                takeIf { applyAll || locked == true }
            }?.let {
                // As with ADB, a null boolean leaves factory reset untouched; keyguard and safe
                // boot below follow the same rule.
                repository.getBooleanValue(it)?.let { factoryResetDisabled ->
                    Logger.debug(tag, "processSecurityPolicy: processing field = factory_reset_disabled")
                    setFactoryResetStatus(context, factoryResetDisabled)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.debug(tag, "processSecurityPolicy: fields[${Key.KEYGUARD_DISABLED}] = ${fields[Key.KEYGUARD_DISABLED]}")
            fields[Key.KEYGUARD_DISABLED]?.run {
                takeIf { applyAll || locked == true }
            }?.let {
                repository.getBooleanValue(it)?.let { screenLockDisabled ->
                    Logger.debug(tag, "processSecurityPolicy: processing field = keyguard_disabled")
                    setKeyguardDisabled(context, screenLockDisabled)
                }
            }

            Logger.debug(tag, "processSecurityPolicy: fields[${Key.SAFE_BOOT_DISABLED}] = ${fields[Key.SAFE_BOOT_DISABLED]}")
            fields[Key.SAFE_BOOT_DISABLED]?.run {
                takeIf { applyAll || locked == true }
            }?.let {
                repository.getBooleanValue(it)?.let { safeBootDisabled ->
                    Logger.debug(tag, "processSecurityPolicy: processing field = safe_boot_disabled")
                    setSafeBootDisabled(context, safeBootDisabled)
                }
            }
        }
        publishState(ProvisioningState.SECURITY_POLICY_PROCESSED.name, false)
    }

    /**
     * Names looked up in the map built from name_of_field. They must match the names the
     * repository returns for this processor, or the field is silently skipped.
     */
    private object Key {
        const val ADB_DISABLED = "adb_disabled"
        const val SAFE_BOOT_DISABLED = "safe_boot_disabled"
        const val FACTORY_RESET_DISABLED = "factory_reset_disabled"
        const val KEYGUARD_DISABLED = "keyguard_disabled"
        const val PASSWORD_QUALITY = "password_quality"
        const val PERMISSION_POLICY = "permission_policy"
        const val SYSTEM_UPDATES = "system_updates"
    }

    /**
     * A null bundle fails provisioning and returns before any request is made. Otherwise a client
     * for the bundle's environment base URL sends a User carrying the provisioned flag and the
     * bundle's enterpriseId, with an authorization header also built from the bundle. The call is
     * enqueued, so its result arrives on the callback.
     */
    private fun generateAuthToken(authBundle: Bundle?) {
        if (authBundle == null) {
            Logger.debug(tag, "generateAuthToken: Auth bundle is null :(")
            val error = context.getString(R.string.failed_to_provision)
            publishFailure(
                ProvisioningFailureDetails(
                    "generateAuthToken: auth bundle is null",
                    "Auth Bundle is null while generating auth token",
                    error,
                    "Provisioning terminated",
                    false
                )
            )
            return
        }

        // Opened before the request so the callback can hand these prefs to the saver.
        val authPrefs = PrefsHelper.getPreferences(context, "authPrefs", Context.MODE_PRIVATE)

        // Retrieve base URL from authBundle
        val baseUrl = CommonsUtils.getEnvironmentBaseUrl(authBundle)
        val client = HttpClientFactory.getClient(baseUrl)

        val googleSignInApi = client.create(EnterpriseApi::class.java)

        val googleSignInRequest = User().apply {
            isDeviceProvisioned = DpcUtils.isProvisioned(context)
            profile = Profile().apply {
                enterprise = authBundle.getString("enterpriseId")
            }
        }

        val googleSignInCall =
           googleSignInApi.getToken(CommonsUtils.buildAuthorizationHeader(authBundle), googleSignInRequest)

        Logger.debug(tag, "generateAuthToken: Enqueuing token generation...")

        // The same callback object is passed to every clone, so count is shared by onResponse and
        // onFailure across all retries.
        googleSignInCall.enqueue(object : Callback<TokenResponse> {
            // Number of retries already made for this request
            private var count: Int = 0

            override fun onResponse(
                call: Call<TokenResponse>,
                response: Response<TokenResponse>
            ) {
                Logger.debug(tag, "onResponse")

                val tokenResponse = response.body()
                // Only a 2xx response with a body counts as success. Codes 400 and 404 are final
                // and are not retried, and any other code retries like a network failure.
                if (response.isSuccessful && tokenResponse != null) {
                    val token = tokenResponse.emm.authenticationToken.token
                    // For example, a userId of 42 gives the base URL followed by api/user/42/, so
                    // the base URL must end with a slash for the path to join correctly.
                    val userIdUrl =
                        (CommonsUtils.getEnvironmentBaseUrl(authBundle) + "api/user/" + tokenResponse.emm.userId + "/")

                    // The token and URL are written into the same bundle before saving, so the
                    // saver and any later reader of the bundle see them.
                    authBundle.putString("googleUserAuthToken", token)
                    authBundle.putString("userIdUrl", userIdUrl)

                    AuthDetailsStore.Saver().saveAuthDetails(this@SecurityProcessor, authPrefs, authBundle, object : UpdateCallback {
                        override fun onComplete() {
                            ExecutorUtils.runIo {
                                DpcUtils.updateDeviceDetails(context)
                                Logger.debug(
                                    tag,
                                    "generateAuthToken: Publishing TOKEN_GENERATED event..."
                                )
                            }
                            // Called right after updateDeviceDetails is handed to the IO executor,
                            // so it does not wait for that update, and the log inside may appear
                            // after the event.
                            publishState(ProvisioningState.TOKEN_GENERATED.name)
                        }
                    })
                } else if (response.code() == 400 || response.code() == 404) {
                    // Google EMM is marked unavailable, and TOKEN_GENERATED is still published,
                    // with false as the second argument, instead of a failure.
                    DpcUtils.setGoogleEmmAvailable(context, false)
                    Logger.debug(tag, "generateAuthToken: Publishing TOKEN_GENERATED event for failure case...")
                    publishState(ProvisioningState.TOKEN_GENERATED.name, false)
                } else {
                    // Retries up to three times: count values 0, 1 and 2 re-enqueue, so the fourth
                    // failing response reaches publishFailure. A clone is needed because a
                    // Retrofit Call can run only once.
                    if (count < 3) {
                        count++
                        call.clone().enqueue(this)
                    } else {
                        publishFailure(
                            ProvisioningFailureDetails(
                                "generateAuthToken: onResponse: Provisioning failed :create device account failed",
                                "DEVICE_ACCOUNT_CREATION_FAILED : $response",
                                "Failed to create device account (1)",
                                "",
                                false
                            )
                        )
                    }
                }
            }

            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                // Shares count with onResponse, so a mix such as timeout, 500, timeout, timeout
                // fails on the fourth attempt.
                if (count < 3) {
                    count++
                    call.clone().enqueue(this)
                } else {
                    publishFailure(
                        ProvisioningFailureDetails(
                            "generateAuthToken: onFailure: Provisioning failed :create device account failed",
                            "DEVICE_ACCOUNT_CREATION_FAILED : $t",
                            "Failed to create device account (2)",
                            "",
                            false
                        )
                    )
                }
            }
        })
    }

    companion object {
        /**
         * Process-wide shared processor; setInstance can also clear it by passing null.
         */
        private var instance: SecurityProcessor? = null

        fun getInstance() = instance

        fun setInstance(instance: SecurityProcessor?) {
            Companion.instance = instance
        }

        fun getOrCreate(context: Context): SecurityProcessor {
            // The check and replacement happen under the companion's lock, so two getOrCreate
            // callers that both find a missing or inactive processor create only one new instance.
            synchronized(this) {
                // Replace a missing or inactive processor with a fresh one
                val current = getInstance()
                if (current == null || !current.isActive) {
                    setInstance(SecurityProcessor(context))
                }
            }

            return getInstance()!!
        }
    }
}
