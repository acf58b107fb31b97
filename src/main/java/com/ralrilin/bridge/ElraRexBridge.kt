/*
 * Answers each callback of the installer library by forwarding to a DPC helper, a DAO or a fixed
 * value, and keeps no state besides the application context. Download bookkeeping goes through the
 * default download DAO: insert, update, lookup by URL, delete and listing URLs. Installation
 * records go to the application-info DAO wrapper. Command outcomes return as CommandStatusUtils
 * broadcasts, either directly or, for managed configurations, from a result callback. Policy
 * questions about kiosk mode, uninstall blocking and unknown sources are read from or written to
 * the DPC policy utilities.
 */
package com.ralrilin.bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.documentfile.provider.DocumentFile
import com.alviza.installer.InstallerHolder
import com.alviza.installer.api.Installer
import com.alviza.installer.download.Download
import com.alviza.installer.download.DownloadManager
import com.alviza.installer.download.DownloadModel
import com.ralrilin.SelvarexApplication
import com.ralrilin.commons.InternetStateNotifier
import com.ralrilin.download.db.DownloadDaoHelper
import com.ralrilin.download.db.DownloadDatabase
import com.ralrilin.elrarex.activities.InvisibleActivityForResult
import com.ralrilin.elrarex.branding.DevicePolicyProcessor
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import com.ralrilin.elrarex.utils.AppUtils
import com.ralrilin.elrarex.utils.CommandStatusUtils
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.PolicyChecks
import com.ralrilin.elrarex.utils.PolicyUtils
import com.ralrilin.elrarex.utils.ResultCallback
import com.ralrilin.elrarex.utils.SelvarexHelperBridge
import com.ralrilin.elrarex.utils.UtilsSingleton
import io.selvarex.commons.FileUtils2
import java.io.OutputStream

/**
 * Implements the installer library's [Installer] callbacks on top of the DPC's own utilities.
 */

@Suppress("unused")
class ElraRexBridge(val appContext: Context) : Installer {
    /**
     * Each recognised extra name maps to the identical string, so both sides use the same key
     * text; any other name yields an empty string, not null.
     */
    override fun getExtraKey(type: String): String {
        return when (type) {
            "EXTRA_RESULT_CODE" -> "EXTRA_RESULT_CODE"
            "EXTRA_RESULT_ERROR_MSG" -> "EXTRA_RESULT_ERROR_MSG"
            "EXTRA_TARGET_ACTIVITY_INTENT" -> "EXTRA_TARGET_ACTIVITY_INTENT"
            "EXTRA_RESULT_BROADCAST_INTENT" -> "EXTRA_RESULT_BROADCAST_INTENT"
            else -> ""
        }
    }

    /**
     * The flag goes to unknown-sources enforcement.
     */
    override fun setLegacyInstallFlag(flag: Boolean) { PolicyUtils.enforceUnknownSources(appContext, flag) }

    /**
     * Goes through saveOrUpdateApp on the DAO wrapper singleton built from the application
     * context.
     */
    override fun saveAppInstallDetails(applicationInfo: ApplicationInfo) {
        ApplicationInfoDaoWrapper.getInstance(appContext).saveOrUpdateApp(applicationInfo)
    }

    override fun getDpcPackageName(): String = "io.selvarex.elrarex"

    /**
     * Removes the row keyed by this URL from the default download DAO, the same store that
     * findDownload(url), insertDownload, isWhitelisted and getAllDownloadUrls use.
     */
    override fun deleteDownload(url: String) { DownloadDaoHelper.getDefaultDao().deleteByUrl(url) }

    override fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo? {
        return AppUtils.getDisabledAppInfo(context, packageName)
    }

    override fun isUserRestrictionEnabled(operation: String, flag: Boolean): Boolean {
        return UserRestrictionChecker.isUserRestricted(appContext, operation, flag)
    }

    /**
     * Nothing is scheduled here: the model is only written through the DAO's update call, while
     * insertDownload is the method that adds a row.
     */
    override fun enqueue(downloadModel: DownloadModel) { DownloadDaoHelper.getDefaultDao().update(downloadModel) }

    /**
     * The JSON is applied as managed app configuration first, and the command is reported as
     * successful only if that succeeds.
     */
    override fun sendAppConfig(jsonObject: String, command: Long, accessToken: String?) {
        // The command status is sent from inside this callback, not by sendAppConfig itself, so it
        // goes out whenever processManagedAppConfigurations calls one of the two branches.
        UtilsSingleton.processManagedAppConfigurations(appContext, jsonObject, object : ResultCallback {
            override fun onSuccess() {
                // Success is reported through the installer registered in InstallerHolder, and the
                // !! throws if none is registered; when that installer is this bridge,
                // reportCommandResult broadcasts with accessToken in the message position.
                InstallerHolder.getInstaller()!!.reportCommandResult(appContext, command, true, accessToken)
            }

            override fun onFailure(e: Throwable?) {
                // Failure skips the holder and broadcasts directly, using the exception message or
                // a fixed text when the throwable or its message is null.
                CommandStatusUtils.broadcastCommandStatus(appContext, command, false, e?.message ?: "Error settings Managed App Configuration")
            }
        })
    }

    override fun findDownload(url: String): DownloadModel? { return DownloadDaoHelper.getDefaultDao()[url] }

    /**
     * The flag is passed unchanged as the uninstall-blocked value to a new DevicePolicyProcessor
     * built with a null first argument.
     */
    override fun setPackageUpdated(packageName: String, flag: Boolean) {
        DevicePolicyProcessor(null, appContext).setUninstallBlocked(packageName, flag)
    }

    override fun insertDownload(downloadModel: DownloadModel): Long {
        return DownloadDaoHelper.getDefaultDao().insert(downloadModel)
    }

    override fun isInstalled(packageName: String?): Boolean {
        return AppUtils.isAppStoredInDb(appContext, packageName)
    }

    override fun reportCommandResult(mContext: Context, command: Long, flag: Boolean, accessToken: String?) {
        // accessToken is the status message.
        CommandStatusUtils.broadcastCommandStatus(mContext, command, flag, accessToken)
    }

    override fun shouldUseNewTask(): Boolean { return DpcUtils.isAppInForeground() }

    override fun refreshHelper(context: Context) { SelvarexHelperBridge.bindHelper(context) }

    override fun isDowngradeSupported(): Boolean { return PolicyChecks.isKioskModeSupported(appContext) }

    override fun isKioskAppManaged(): Boolean { return PolicyUtils.isKioskAppInstalled(appContext) }

    /**
     * Room's clearAllTables empties every table of the download database, so afterwards
     * findDownload(url) returns null, isWhitelisted is false and getAllDownloadUrls is empty.
     */
    override fun resetState() { DownloadDatabase.getInstance(appContext).clearAllTables() }

    override fun getAdminComponent(): ComponentName { return DpcUtils.getAdminComponent(appContext) }

    override fun getDownloadManager(): DownloadManager { return SelvarexApplication.getDefaultDownloadManager() }

    /**
     * Compliance here means only what the InternetStateNotifier singleton reports about internet
     * availability.
     */
    override fun isCompliant(): Boolean {
        return InternetStateNotifier.getInstance(appContext).isInternetAvailable()
    }

    override fun getDpcVersionCode(): Int {
        return 70170324
    }

    /**
     * The !! turns a null descriptor from the content resolver into a NullPointerException because
     * the interface returns a non-null type; openOutputStream does the same for streams.
     */
    override fun openFileDescriptor(uri: Uri, mode: String): ParcelFileDescriptor {
        return appContext.contentResolver.openFileDescriptor(uri, mode)!!
    }

    /**
     * getAppSyncCommandId and getTargetVersionCode both return the fixed value -2.
     */
    override fun getAppSyncCommandId(): Long { return -2L }

    /**
     * A missing kiosk package comes back as an empty string, so callers test for emptiness, not
     * null.
     */
    override fun getKioskAppPackage(): String { return PolicyUtils.getKioskAppPackageName(appContext) ?: "" }

    override fun shouldRestrictUninstall(): Boolean { return PolicyUtils.isAppUninstallDisabled(appContext) }

    override fun getInstalledPackageNames(): ArrayList<String> { return AppUtils.getInstalledApps(appContext) }

    override fun uninstallPackage(packageName: String): Boolean {
        return DpcUtils.uninstallPackage(appContext, packageName)
    }

    override fun isPackageAllowed(packageName: String): Boolean {
        return DpcUtils.isPackageWhitelisted(packageName, appContext)
    }

    /**
     * Returns false when no device policy manager is available; otherwise asks it whether the
     * package is hidden for the admin component, a query that needs this app to be device or
     * profile owner.
     */
    override fun isPackageHidden(packageName: String): Boolean {
        return DpcUtils.getDevicePolicyManager(appContext)
            ?.isApplicationHidden(DpcUtils.getAdminComponent(appContext), packageName) ?: false
    }

    override fun isDpcUpdateAvailable(context: Context): Boolean { return DpcUtils.isProvisioned(context) }

    /**
     * This overload asks the application's default download manager, passing the local version
     * code, while findDownload(url) reads the DAO and may return null.
     */
    override fun findDownload(url: String, localVersionCode: Int): Download {
        return SelvarexApplication.getDefaultDownloadManager().findDownload(url, localVersionCode)
    }

    override fun createDocumentFile(path: String, remotePath: String?, bucket: String?): DocumentFile? {
        return FileUtils2.createDocumentFile(appContext, path, remotePath, bucket)
    }

    /**
     * A URL counts as whitelisted whenever the download DAO has a row for it, so insertDownload
     * and deleteDownload change the answer.
     */
    override fun isWhitelisted(url: String): Boolean { return DownloadDaoHelper.getDefaultDao().existsByUrl(url) }

    override fun getAllDownloadUrls(): Array<String> { return DownloadDaoHelper.getDefaultDao().getAllUrls() }

    override fun getTargetVersionCode(): Long { return -2L }

    override fun getReleaseChannel(): String { return "prod" }

    /**
     * The intent targets InvisibleActivityForResult in this app and is returned with no action,
     * data or extras.
     */
    override fun getUninstallIntent(): Intent {
        return Intent(appContext, InvisibleActivityForResult::class.java)
    }

    /**
     * Preparing an update here consists only of deleting the previously downloaded DPC APK through
     * DpcUtils.
     */
    override fun prepareDpcUpdate(context: Context) {
        DpcUtils.deleteDownloadedDpcApk(context)
    }

    override fun isSeamlessEnabled(): Boolean { return PolicyChecks.isArchosModelSupported(appContext) }

    override fun openOutputStream(uri: Uri, mode: String): OutputStream {
        return appContext.contentResolver.openOutputStream(uri, mode)!!
    }
}
