/*
 * Declares everything this library needs from its host: package state, download records and
 * queueing, URI-based file access, device policy checks and reporting of command results. The
 * library's helpers call into it. AppUtils uses isInstalled and getApplicationInfo, and
 * DownloadFile uses createDocumentFile, openFileDescriptor and openOutputStream. A host must
 * therefore register an implementation before those helpers run.
 */
package com.alviza.installer.api

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.alviza.installer.download.Download
import com.alviza.installer.download.DownloadManager
import com.alviza.installer.download.DownloadModel
import com.ralrilin.elrarex.models.device_template.ApplicationInfo
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.OutputStream

/**
 * Callers reach this contract through InstallerHolder.getInstaller(), so one
 * implementation serves the whole process.
 */
interface Installer {
    fun refreshHelper(context: Context)
    /**
     * Looks a download up by URL and type and returns a non-null Download, unlike the overload by
     * id below, which returns a nullable DownloadModel.
     */
    fun findDownload(url: String, downloadType: Int): Download
    fun getDownloadManager(): DownloadManager
    fun isInstalled(packageName: String?): Boolean
    fun getInstalledPackageNames(): ArrayList<String>
    fun getKioskAppPackage(): String
    fun getDpcVersionCode(): Int
    fun getExtraKey(key: String): String
    fun getAllDownloadUrls(): Array<String>
    fun getReleaseChannel(): String
    fun shouldUseNewTask(): Boolean
    fun getDpcPackageName(): String
    fun deleteDownload(url: String)
    fun getTargetVersionCode(): Long
    fun enqueue(downloadItem: DownloadModel)
    @Throws(FileNotFoundException::class)
    fun openFileDescriptor(uri: Uri, mode: String): ParcelFileDescriptor?
    @Throws(FileNotFoundException::class)
    fun openOutputStream(uri: Uri, mode: String): OutputStream?
    fun findDownload(downloadId: String): DownloadModel?
    fun insertDownload(downloadItem: DownloadModel): Long
    fun isDowngradeSupported(): Boolean
    fun isKioskAppManaged(): Boolean
    fun shouldRestrictUninstall(): Boolean
    fun getAdminComponent(): ComponentName
    fun isUserRestrictionEnabled(restriction: String, defaultValue: Boolean): Boolean
    fun reportCommandResult(context: Context, commandId: Long, isSuccess: Boolean, message: String?)
    fun prepareDpcUpdate(context: Context)
    fun resetState()
    fun isDpcUpdateAvailable(context: Context): Boolean
    fun isSeamlessEnabled(): Boolean
    fun isWhitelisted(packageName: String): Boolean
    fun isCompliant(): Boolean
    fun getAppSyncCommandId(): Long
    fun uninstallPackage(packageName: String): Boolean
    fun isPackageAllowed(packageName: String): Boolean
    fun isPackageHidden(packageName: String): Boolean
    fun saveAppInstallDetails(applicationInfo: ApplicationInfo)
    /**
     * DownloadFile calls this only for the DOCUMENT access type on API 21 and above with a
     * non-empty MIME type, and treats a null result as no document.
     */
    fun createDocumentFile(path: String, name: String?, mimeType: String?): DocumentFile?
    fun setLegacyInstallFlag(enable: Boolean)
    fun sendAppConfig(config: String, commandId: Long, message: String?)
    fun setPackageUpdated(packageName: String, updated: Boolean)
    fun getUninstallIntent(): Intent?
    fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo?
}
