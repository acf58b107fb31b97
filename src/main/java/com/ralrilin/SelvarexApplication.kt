package com.ralrilin

import android.app.Application
import android.content.Context
import app.logging2.Logger
import app.supervisor.bridge.ShellPackage
import avro.producer.AvroDataProviderHolder
import com.alviza.installer.InstallerHolder
import com.alviza.installer.download.DownloadFactory
import com.alviza.installer.download.DownloadManager
import com.elrarex.knox.KnoxUtils
import com.ralrilin.bridge.ElraRexBridge
import com.ralrilin.command.control.CommandUtils
import com.ralrilin.defaultactions.DefaultActionProvider
import com.ralrilin.dock.DockService
import com.ralrilin.elrarex.database.ElraRexDatabase
import com.ralrilin.elrarex.database.providers.EsperSharedDataProviderImpl
import com.ralrilin.elrarex.migration.DatabaseMigrations
import com.ralrilin.elrarex.receivers.RemoteAccessibilityChangedReceiver
import com.ralrilin.elrarex.events.EventBusHandlerType
import com.ralrilin.elrarex.events.EventBusManager
import com.ralrilin.elrarex.receivers.ShutdownTracker
import com.ralrilin.elrarex.utils.CommandsProvider
import com.ralrilin.elrarex.utils.DeviceInfoProvider
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.KnoxDpcBridgeProvider
import com.ralrilin.elrarex.utils.MonitorInfoProvider
import com.ralrilin.elrarex.utils.PackageChecker
import com.ralrilin.elrarex.utils.SelvarexHelperBridge
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.task.processor.TaskProcessor
import io.selvarex.commons.EsperSharedDataHelper
import io.selvarex.commons.SharedDataStore
import remoteconfig.RemoteManager

/**
 * The application: the manifest names it, Android creates it before any other component, and its
 * onCreate sets up what the rest of the app reaches through the companion's members.
 */
class SelvarexApplication : Application() {

    // Components may be created before onCreate (the host registers the manifest's receivers first).
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        context = this
    }

    override fun onCreate() {
        super.onCreate()
        Logger.init(this)
        app.sync.init(this)
        context = applicationContext
        launchTimestamp = System.currentTimeMillis()
        database = ElraRexDatabase.getInstance(this)
        SharedDataStore.initialize(EsperSharedDataProviderImpl(this))
        // Copies preferences written before the shared data provider into it, once.
        EsperSharedDataHelper(this).migratePreferencesToDb()
        DatabaseMigrations.migrateAll(this)
        HttpClientFactory.deviceProfile = DeviceInfoProvider()
        RemoteManager.setProvider(this, MonitorInfoProvider())
        AvroDataProviderHolder.initialize(com.ralrilin.selvarex_monitoring.deviceinfo.DeviceInfoProvider())
        downloader = DownloadFactory.getDownloadManager(
            java.io.File(getExternalFilesDir(null) ?: filesDir, "Downloads").apply { mkdirs() }.absolutePath)
        InstallerHolder.setInstaller(ElraRexBridge(this))
        ShellPackage.checker = PackageChecker()
        KnoxUtils.setDpcBridge(KnoxDpcBridgeProvider())
        CommandUtils.init(CommandsProvider(this), DpcUtils.isDebugBuild())
        TaskProcessor.init(DefaultActionProvider())
        ShutdownTracker.start(this)
        RemoteAccessibilityChangedReceiver(this).register()
        DockService.registerExternalEvents(this)
        EventBusManager(this).register(arrayListOf(EventBusHandlerType.KIOSK_MODE_CHANGED))
    }

    fun stopHelperBridge() {
        SelvarexHelperBridge.closeKeepAlive()
    }

    companion object {
        @JvmStatic
        lateinit var context: Context

        @JvmStatic
        lateinit var database: ElraRexDatabase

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
