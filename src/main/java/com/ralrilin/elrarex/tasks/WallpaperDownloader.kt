package com.ralrilin.elrarex.tasks

import android.content.Context
import app.logging2.Logger
import com.ralrilin.elrarex.models.device_template.blueprint.Wallpaper
import com.ralrilin.lazy.HttpClientFactory
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads a blueprint wallpaper into the app's files (wallpapers/<id>) and reports the saved
 * file's path, or the reason the download failed.
 */
class WallpaperDownloader(
    private val context: Context,
    private val wallpaper: Wallpaper,
    private val listener: DownloadListener
) {

    interface DownloadListener {
        fun onResult(success: Boolean, path: String?)
    }

    fun start() {
        val url = wallpaper.url
        if (url.isNullOrEmpty()) {
            listener.onResult(false, "no url")
            return
        }
        val target = File(File(context.filesDir, "wallpapers").apply { mkdirs() }, wallpaper.wallpaper ?: "wallpaper")
        val error = try {
            HttpClientFactory.createClientBuilder().build().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    "HTTP ${response.code}"
                } else {
                    target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                    null
                }
            }
        } catch (e: IOException) {
            e.toString()
        } catch (e: IllegalArgumentException) {
            e.toString()
        }
        Logger.debug("WallpaperDownloader", "start: ${wallpaper.wallpaper} error = $error")
        if (error == null) listener.onResult(true, target.absolutePath) else listener.onResult(false, error)
    }
}
