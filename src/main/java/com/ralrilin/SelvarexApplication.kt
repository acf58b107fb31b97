package com.ralrilin

import android.app.Application
import android.content.Context
import app.logging2.Logger
import com.alviza.installer.download.DownloadFactory
import com.alviza.installer.download.DownloadManager

/**
 * The application: the manifest names it, Android creates it before any other component, and its
 * onCreate sets up what the rest of the app reaches through the companion's members.
 */
class SelvarexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Logger.init(this)
        app.sync.init(this)
        context = applicationContext
        launchTimestamp = System.currentTimeMillis()
        downloader = DownloadFactory.getDownloadManager(
            java.io.File(getExternalFilesDir(null) ?: filesDir, "Downloads").apply { mkdirs() }.absolutePath)
    }

    fun stopHelperBridge() {
    }

    companion object {
        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        lateinit var downloader: DownloadManager

        /** When the app started, and when the log trim last ran (DeviceStatusUpdateTask). */
        @JvmField
        var launchTimestamp = 0L

        /** When the package sync last ran (DeviceStatusUpdateTask). */
        @JvmField
        var lastCheckTimestamp = 0L

        /** Cleared when the device is handed back for re-provisioning. */
        @JvmField
        var enabled = true

        @JvmStatic
        val isEnabled: Boolean
            get() = enabled

        @JvmStatic
        fun getAppContext(): Context = context

        @JvmStatic
        fun getDefaultDownloadManager(): DownloadManager = downloader
    }
}
