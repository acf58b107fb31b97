package com.ralrilin.shoonyasettings.activities

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.text.format.Formatter
import android.widget.TextView
import com.ralrilin.elrarex.ViewIds
import io.selvarex.elrarex.R
import java.io.File

/** Storage screen: free and total space of the internal storage and of the shared storage. */
class StorageActivity : BaseSettingsActivity() {

    override fun getLogTag() = "StorageActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity_storage)
        setTitle(R.string.storage)
        findViewById<TextView>(ViewIds.internalStorageDesc)!!.text = describe(Environment.getDataDirectory())
        findViewById<TextView>(ViewIds.externalStorageDesc)!!.text =
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                describe(Environment.getExternalStorageDirectory())
            } else {
                getString(R.string.not_available)
            }
    }

    private fun describe(dir: File): String {
        val stat = StatFs(dir.path)
        return Formatter.formatFileSize(this, stat.availableBytes) + " / " +
                Formatter.formatFileSize(this, stat.totalBytes)
    }
}
