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
 * The shown callers reach this contract through InstallerHolder.getInstaller(), so one
 * implementation serves the whole process.
 */
interface Installer {
    fun initialize(context: Context)
    fun createDownload(url: String, downloadType: Int): Download
    fun getPolicyManager(): DownloadManager
    fun isInstalled(packageName: String?): Boolean
    fun getPackageNames(): ArrayList<String>
    fun getVersionName(): String
    fun getVersionCode(): Int
    fun getPreference(key: String): String
    fun getPermissions(): Array<String>
    fun getUserAgent(): String
    fun isSupported(): Boolean
    fun getDeviceName(): String
    fun setToken(token: String)
    fun getLastUpdated(): Long
    fun enqueue(downloadItem: DownloadModel)
    /**
     * Either open call may return null instead of throwing. DownloadFile treats a null descriptor
     * as "no output stream" and skips writing.
     */
    @Throws(FileNotFoundException::class)
    fun openFileDescriptor2(uri: Uri, mode: String): ParcelFileDescriptor?
    @Throws(FileNotFoundException::class)
    fun openOutputStream(uri: Uri, mode: String): OutputStream?
    fun findDownload(downloadId: String): DownloadModel?
    fun getContentLength(downloadItem: DownloadModel): Long
    fun isServiceRunning(): Boolean
    fun isDeviceOwner(): Boolean
    fun isEnabled(): Boolean
    fun getAdminComponent(): ComponentName
    fun applyPolicy(packageName: String, install: Boolean): Boolean
    fun scheduleInstall(context: Context, crc: Long, isUnchecked: Boolean, path: String)
    fun notifyInstalled(context: Context)
    fun resetState()
    fun isDeviceSecure(context: Context): Boolean
    fun isUpdating(): Boolean
    fun isWhitelisted(packageName: String): Boolean
    fun isCompliant(): Boolean
    fun getTimestamp(): Long
    fun isAllowedPackage(packageName: String): Boolean
    fun setApplicationInfo(applicationInfo: ApplicationInfo)
    /**
     * DownloadFile calls this only on API 21+ with a non-empty mimeType.
     */
    fun createDocumentFile(path: String, name: String?, mimeType: String?): DocumentFile?
    fun setLoggingEnabled(enable: Boolean)
    fun storeContent(contentHash: String, contentLength: Long, contentLink: String)
    fun markDownloaded(contentHash: String, isContentDownloaded: Boolean)
    fun getLaunchIntent(): Intent?
    fun getApplicationInfo(context: Context, packageName: String?): ApplicationInfo?
}
