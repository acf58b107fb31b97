package app.telemetry.resource

import android.content.Context
import android.os.StatFs

/**
 * Internal storage figures of the data partition, which holds the app's files and databases.
 */
object ResourceMonitor {
    private fun stat(context: Context) = StatFs(context.filesDir.absolutePath)

    @JvmStatic
    fun getTotalInternalStorage(context: Context): Long = stat(context).totalBytes

    @JvmStatic
    fun getUsedInternalStorage(context: Context): Long = stat(context).let { it.totalBytes - it.availableBytes }

    @JvmStatic
    fun getAvailableInternalStorageMegs(context: Context): Long = stat(context).availableBytes / 1048576L
}
