/*
 * Starts or resumes a system OTA update after checking the command and the device. Both
 * executeImpl and resumeAfterRebootImpl run validateCommand first, which stops at the first failed
 * check and reports it through an OtaErrorCode message. When validation passes, they call
 * monitorStatus and then startSystemOta with a Bundle built from the parameters. validateCommand
 * also stores otaType and metaData in fields as it reads them, even for a command it later
 * rejects. targetVersionNumber is stored only after the version checks pass. A fresh start
 * requires the target to be newer than the installed foundation version, while a resume after
 * reboot skips that comparison.
 */
package com.ralrilin.command.executor

import app.logging2.Logger

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.ralrilin.command.Command
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.command.control.OtaErrorCode
import io.selvarex.commons.CommonsUtils
import io.selvarex.commons.FoundationInfo
open class DeploySystemOta(context: Context): AbstractExecuter(context) {

    private val context: Context = context
    private var otaType: String? = null
    private var metaData: String? = null
    private var targetVersionNumber: String? = null

    private fun buildBundle(cmd: Command?): Bundle {
        val bundle = Bundle()
        // Every parameter is copied as a string. "commandId" is written afterwards, so it replaces
        // any parameter of that name, and it is Long.MIN_VALUE when there is no command.
        cmd?.params?.forEach {
            bundle.putString(it.key, it.value)
        }
        bundle.putLong("commandId", cmd?.id ?: Long.MIN_VALUE)
        return bundle
    }

    /**
     * The API 33 overload of getPackageInfo is guarded through CommonsUtils.getSdkVersion rather
     * than a direct SDK_INT check, and this annotation suppresses the lint warning about it.
     */
    @SuppressLint("NewApi")
    private fun validateCommand(
        cmd: Command?,
        cb: Callback?,
        checkDowngrade: Boolean
    ): Boolean {
        // With no callback, validation fails with only a log line, and neither caller starts the
        // OTA.
        if (cb == null) {
            Logger.error("DeploySystemOta", "validate: callback is null")
            return false
        }
        if (cmd == null) {
            Logger.error("DeploySystemOta", "validate: command is null")
            cb.onFailure(OtaErrorCode.COMMAND_NULL.getMessage(context))
            return false
        }
        if (!CommonsUtils.hasEeaVersion()) {
            Logger.error("DeploySystemOta", "validate: Not a foundation device")
            cb.onFailure(OtaErrorCode.NON_FOUNDATION_DEVICE.getMessage(context))
            return false
        }

        otaType = cmd.params.get("otaType")

        if (otaType.isNullOrEmpty()) {
            Logger.error("DeploySystemOta", "validate: otaType is not passed")
            cb.onFailure(OtaErrorCode.OTA_TYPE_NOT_PASSED.getMessage(context))
            return false
        }
        metaData = cmd.params.get("metaData")
        if (metaData.isNullOrEmpty()) {
            Logger.error("DeploySystemOta", "validate: metaData is not passed")
            cb.onFailure(OtaErrorCode.METADATA_NOT_PASSED.getMessage(context))
            return false
        }

        val targetVersion = cmd.params.get("targetVersionNumber")
        if (targetVersion.isNullOrEmpty()) {
            Logger.error("DeploySystemOta", "validate: targetVersionNumber is not passed")
            cb.onFailure(OtaErrorCode.TARGET_VERSION_NOT_PASSED.getMessage(context))
            return false
        }

        if (checkDowngrade) {
            // Only upgrades are accepted: the target must be newer than the installed version.
            val currentFoundation = FoundationInfo.parseVersion(
                FoundationInfo.getVersionString()
            )

            // If the installed version cannot be parsed, the whole comparison is skipped and any
            // target string is accepted.
            currentFoundation?.let {
                val targetFoundation = FoundationInfo.parseVersion(targetVersion)
                if (targetFoundation == null) {
                    Logger.error("DeploySystemOta", "validate: targetVersionNumber is not valid")
                    cb.onFailure(OtaErrorCode.TARGET_VERSION_INVALID.getMessage(context))
                    return false
                }
                // Equal versions are rejected as well, since the current one is not older than the
                // target.
                if (!it.isOlderThan(targetFoundation)) {
                    val msg = "Target Foundation version (${targetVersion}) is not greater" +
                        " than the current version ($currentFoundation)."
                    Logger.error("DeploySystemOta", "validate: $msg")
                    cb.onFailure(OtaErrorCode.DOWNGRADE_NOT_SUPPORTED.getMessage(context))
                    return false
                }
            }
        }
        // This field is stored only once the version checks have passed, unlike otaType and
        // metaData above.
        targetVersionNumber = targetVersion

        var otaManagerPkg: PackageInfo? = null
        // A missing package throws NameNotFoundException, which leaves otaManagerPkg null so that
        // the check just below reports it.
        try {
            if (CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU) {
                otaManagerPkg = context.packageManager.getPackageInfo(
                    "io.esper.otamanager",
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                otaManagerPkg = context.packageManager.getPackageInfo("io.esper.otamanager", 0)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // go on
        }
        if (otaManagerPkg == null) {
            Logger.error("DeploySystemOta", "validate: Vantor OTA Manager package is not present on the device")
            cb.onFailure(OtaErrorCode.ESPER_OTA_MANAGER_NOT_PRESENT.getMessage(context))
            return false
        }

        return true
    }

    @Override
    override fun executeImpl(cmd: Command?, cb: Callback?) {
        Logger.debug("DeploySystemOta", "executeImpl: ")
        // monitorStatus and startSystemOta run only after validation passed and the callback was
        // non-null.
        if (validateCommand(cmd, cb, true)) {
            Logger.debug("DeploySystemOta", "executeImpl: proceeding...")
            // Monitoring is set up before the OTA is started.
            monitorStatus(cmd, cb)
            val dpcInterface = CommandUtils.getDpcInterface()
            dpcInterface.startSystemOta(context, false, buildBundle(cmd))
        }
    }

    @Override
    override fun resumeAfterRebootImpl(cmd: Command?, cb: Callback?) {
        Logger.debug("DeploySystemOta", "resumeAfterRebootImpl: ")
        // checkDowngrade is false here, so after a reboot a target that is not newer than the
        // installed version still passes. startSystemOta also receives true here instead of false.
        if (validateCommand(cmd, cb, false)) {
            Logger.debug("DeploySystemOta", "resumeAfterRebootImpl: proceeding...")
            monitorStatus(cmd, cb)
            val dpcInterface = CommandUtils.getDpcInterface()
            dpcInterface.startSystemOta(context, true, buildBundle(cmd))
        }
    }

    override fun getTag(): String {
        return "DeploySystemOta"
    }
}
