package com.ralrilin.elrarex.utils

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import com.ralrilin.eventinjector.EventInjector
import com.ralrilin.elrarex.branding.DeviceSettingProcessor

import io.selvarex.commons.CommonsUtils

import app.analytics.core.systemAccessFailure
import app.logging2.Logger
import app.sync.logFailureThrowable
object DisplayUtils {

    private const val TAG = "DisplayUtils"

    /** Convert a drawable to a bitmap. */
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            Logger.debug(TAG, "drawableToBitmap: drawable is null")
            return null
        } else {
            // The drawable's own bitmap is returned instead of drawing into a new one.
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                return drawable.bitmap
            }
            // Drawables with no intrinsic size report width or height as -1 or 0. They are
            // rendered into a 1x1 bitmap, because createBitmap rejects sizes of zero or less.
            val bitmap: Bitmap = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            val canvas = Canvas(bitmap)
            // The bounds must cover the canvas, otherwise the drawable draws at whatever bounds it
            // had before.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }
    }

    @JvmStatic
    @Throws(Settings.SettingNotFoundException::class)
    fun getScreenBrightnessMode(context: Context): Int {
        return Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
    }

    @JvmStatic
    fun percentToBrightness(context: Context, brightnessPercent: Int): Int {
        val maxBrightnessVal = DpcBaseUtils.getBrightnessOnValue(context)

        // Integer math truncates. With a maximum of 255, 50 percent gives 127, and 0 percent gives
        // 0, which applyScreenBrightness raises to 1.
        return brightnessPercent * maxBrightnessVal / 100
    }

    @JvmStatic
    fun getBrightness(context: Context): Int {
        return CommonsUtils.getScreenBrightness(context)
    }

    @JvmStatic
    fun getBrightnessPercent(context: Context): Int {
        val curBrightness = getBrightness(context)
        val maxBrightness = DpcBaseUtils.getBrightnessOnValue(context)

        // Integer division truncates, so the round trip is lossy. With a maximum of 255, 50
        // percent becomes 127, which reads back as 49 percent.
        return curBrightness * 100 / maxBrightness
    }

    @JvmStatic
    @Throws(Settings.SettingNotFoundException::class)
    fun getRotationState(context: Context): String {
        return CommonsUtils.getRotationStateName(context)
    }

    @JvmStatic
    @Throws(Settings.SettingNotFoundException::class)
    fun getScreenTimeout(context: Context): Int {
        val time = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT)
        // both of these values are reported as -1
        var screenTimeout = if (time == 2147483646 || time == -1) -1 else time
        // A nonzero STAY_ON_WHILE_PLUGGED_IN means the screen stays on while plugged in, so the
        // timeout is reported as -1 whatever value is stored.
        val isBattery = Settings.Global.getInt(context.contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN) == 0

        if (!isBattery) screenTimeout = -1

        return screenTimeout
    }

    @JvmStatic
    fun setLockScreenWallpaper(context: Context, bitmap: Bitmap?, showErrorToast: Boolean): Boolean {
        var wallpaperSet = false
        if (bitmap == null) {
            Logger.debug(TAG, "setBitmapForLockScreen: Bitmap is null")
        } else {
            try {
                val wallpaperManager = WallpaperManager.getInstance(context)
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                var displayHeight: Int
                var displayWidth: Int
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics = windowManager.currentWindowMetrics
                    val bounds = windowMetrics.bounds
                    displayWidth = bounds.width()
                    displayHeight = bounds.height()
                } else {
                    val metrics = DisplayMetrics()
                    windowManager.defaultDisplay.getMetrics(metrics)
                    displayHeight = metrics.heightPixels
                    displayWidth = metrics.widthPixels
                }
                // createScaledBitmap rejects a width or height of zero or less, so a zero display
                // size is logged and reported as false.
                if (displayHeight != 0 && displayWidth != 0) {
                    // Steps of 1.0 in both directions mean a single page with no scrolling
                    // offsets.
                    wallpaperManager.setWallpaperOffsetSteps(1.0f, 1.0f)
                    wallpaperManager.suggestDesiredDimensions(displayWidth, displayHeight)
                    // The bitmap is stretched to the desired minimum size without keeping its
                    // aspect ratio. That size comes from the manager and can differ from the
                    // suggested dimensions.
                    val scaledBitmap = Bitmap.createScaledBitmap(
                        bitmap, wallpaperManager.desiredMinimumWidth,
                        wallpaperManager.desiredMinimumHeight, true
                    )
                    wallpaperManager.setBitmap(scaledBitmap)
                    wallpaperSet = true
                } else {
                    Logger.debug(
                        TAG, "setBitmapForLockScreen: Unable to set lock screen wallpaper. Height " +
                                displayHeight + " Width " + displayWidth
                    )
                    wallpaperSet = false
                }
            } catch (e: Exception) {
                // Every failure returns false. The toast is shown only when the caller asks for
                // it.
                if (showErrorToast) {
                    DpcBaseUtils.showToast("Unable to set Lock Screen wallpaper", context)
                }
                logFailureThrowable("setBitmapForLockScreen: Unable to Set Wallpaper", e, systemAccessFailure("DisplayUtils", "Branding", "Wallpaper"))
                wallpaperSet = false
            }
        }

        return wallpaperSet
    }

    private fun setManualBrightnessMode(context: Context): Boolean {
        val contentResolver = context.contentResolver
        // Below M there is no runtime WRITE_SETTINGS grant to check, so the write is always
        // attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            Logger.error(TAG, "setBrightnessModeManual: Don't have permission to change system settings. Ignoring command")
        } else {
            try {
                return Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            } catch (ignored: Settings.SettingNotFoundException) {
                Logger.debug(TAG, "setBrightnessModeManual: Manual brightness is not present")
            }
        }
        return false
    }

    @JvmStatic
    fun setBrightnessModeManual(context: Context, evInjectorinput: EventInjector?): Boolean {
        return try {
            // getScreenBrightnessMode throws when the setting is missing. The catch below then
            // returns false.
            if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == getScreenBrightnessMode(context)) {
                val isSuccess =
                    if (DpcUtils.isSupervisorCapable(context, evInjectorinput)) setBrightnessModeManualViaSupervisor(
                        evInjectorinput
                    ) else false
                // The supervisor plugin is tried first. The direct settings write is the fallback
                // when it is unavailable or fails.
                return if (isSuccess) true else setManualBrightnessMode(context)
            } else {
                Logger.debug(TAG, "setBrightnessModeManual: Brightness already set to Manual")
                // A device already in manual mode counts as success without any write.
                return true
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "setBrightnessModeManual: ", e)
            false
        }
    }

    private fun setBrightnessModeManualViaSupervisor(evInjector: EventInjector?): Boolean {
        var isSuccess = false
        if (evInjector == null) {
            return false
        }
        try {
            try {
                isSuccess = evInjector.putSystemInt(
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            } catch (ignored: Settings.SettingNotFoundException) {
                Logger.debug(
                    TAG,
                    "setBrightnessModeManual: ViaSupervisor: Manual brightness is not present"
                )
            }
        } catch (re: RemoteException) {
            Logger.errorWithThrowable(
                TAG,
                "setBrightnessModeManual: ViaSupervisor: Failed to talk to supervisor plugin",
                re
            )
        }
        return isSuccess
    }

    /**
     * Switch to manual brightness mode and apply the given brightness value.
     * @param context Used to switch the brightness mode and to apply the value.
     * @param evInjectorinput EventInjector of the supervisor plugin, may be null.
     * @param percent Brightness value handed unchanged to applyScreenBrightness.
     */
    @JvmStatic
    fun setScreenBrightness(context: Context, evInjectorinput: EventInjector?, percent: Int): Boolean {
        // The mode is switched before any brightness write. If switching fails, the method returns
        // false and nothing is applied.
        if (!this.setBrightnessModeManual(context, evInjectorinput)) {
            return false
        }
        return applyScreenBrightness(context, evInjectorinput, percent)
    }

    /**
     * Set the screen's brightness in Android's brightness scale, first through the supervisor
     * plugin and then through the system settings if the value did not take.
     * @param context Used to read and write the brightness setting.
     * @param evInjectorinput EventInjector of the supervisor plugin, may be null.
     * @param value Screen brightness value; 0 is raised to 1.
     * @return true if the brightness ends up at the provided value, false otherwise.
     */
    @JvmStatic
    fun applyScreenBrightness(context: Context, evInjectorinput: EventInjector?, value: Int): Boolean {
        var value = value
        //a value of 0 is raised to the lowest brightness
        if (value == 0) {
            value = 1
        }
        // This result is ignored. Success is judged only by reading the setting back, so a
        // supervisor write that returns true but does not take still falls through to the direct
        // write.
        setBrightnessViaSupervisor(evInjectorinput, value)

        //check if brightness value is same as expected
        val currentBrightness = getBrightness(context)
        // If the supervisor write took effect, the direct settings write is skipped.
        if (currentBrightness == value) return true

        setScreenBrightnessScale(context, value)

        val finalBrightness = getBrightness(context)
        // True only when the read-back value equals the requested one, so a value the system
        // clamps or rejects reports false.
        return finalBrightness == value
    }

    private fun setBrightnessViaSupervisor(evInjector: EventInjector?, value: Int): Boolean {
        return if (evInjector == null) {
            false
        } else try {
            evInjector.putSystemInt(Settings.System.SCREEN_BRIGHTNESS, value)
        } catch (re: RemoteException) {
            Logger.errorWithThrowable(
                TAG,
                "setBrightnessViaSupervisor: Failed to talk to supervisor plugin",
                re
            )
            false
        }
    }

    /**
     * The value is written only below M or when WRITE_SETTINGS has been granted. Otherwise the
     * method returns false.
     */
    private fun setScreenBrightnessScale(context: Context, value: Int): Boolean {
        //For level 23 onwards the user must "granted with WRITE_SETTINGS" permission explicitly
        var isSuccess = false
        //if the user has not given permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.System.canWrite(context))
        ) {
            Logger.debug(TAG, "setScreenBrightnessScale: Don't have Write permission.")
        } else {
            isSuccess =
                Settings.System.putInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, value)
        }
        return isSuccess
    }

    /**
     * Set the screen timeout through the supervisor plugin once it is bound, or directly
     * when binding is not possible. The result is passed to the callback.
     */
    @JvmStatic
    fun setScreenTimeout(context: Context, timeout: Int, callback: (isSuccess: Boolean) -> Unit) {
        //bind to the supervisor plugin and set the screen timeout once bound,
        //otherwise set it right away
        val processor = DeviceSettingProcessor(context)
        // The supervisor is unbound after every attempt, before the callback receives the result.
        val task = Runnable {
            val isSuccess = processor.setScreenTimeout(timeout)
            processor.unbindSupervisor()
            callback(isSuccess)
        }
        try {
            if (!processor.bindSupervisor(object : DeviceSettingProcessor.BindListener {
                    override fun onBound() {
                        Logger.debug(
                            TAG,
                            "setScreenTimeout: executing using supervisor plugin"
                        )
                        // Once bound, the task runs on the default executor rather than in the
                        // bind callback.
                        ExecutorUtils.runDefault(task)
                    }

                })) {
                // When binding is not possible, the task runs synchronously on the caller's
                // thread, and the callback fires before this method returns.
                task.run()
            }

        } catch (e: RemoteException) {
            // On a RemoteException the task runs directly, so the callback still receives a result.
            Logger.errorWithThrowable(
                TAG,
                "setScreenTimeout: Exception occurred while connecting to Supervisor",
                e
            )
            task.run()
        }
    }

    /**
     * Get the screen's orientation.
     * Usage:
     *      compare returned value to Configuration.ORIENTATION_PORTRAIT (or ORIENTATION_LANDSCAPE).
     *      Returned value may be ORIENTATION_UNDEFINED.
     * @param context Context is used to retrieve the required resources
     * @return A negative value in case of an error, Configuration.ORIENTATION_UNDEFINED,
     * Configuration.ORIENTATION_PORTRAIT, or Configuration.ORIENTATION_LANDSCAPE
     */
    fun getActivityOrientation(context: Activity?): Int {
        var orientationID: Int
        // Stays -1 when the resources or configuration are null, so callers see a negative value
        // for both that case and a null activity.
        var orientation = -1
        if (context == null) {
            Logger.debug(TAG, "getActivityOrientation: context is null")
            orientationID = -1
        } else {
            val res = context.resources
            if (res != null) {
                val configuration = res.configuration
                if (configuration != null) {
                    orientation = configuration.orientation
                }
            }
            orientationID = orientation
        }
        return orientationID
    }

    /**
     * Get the height of the device's display in pixels.
     * @param context Context is used to retrieve the required resources
     * @return A negative value in case of an error and the height of the display otherwise.
     */
    fun getDisplayHeightPixels(context: Context?): Int {
        var heightID: Int
        // Stays -1 when the resources or display metrics are null.
        var height = -1
        if (context == null) {
            Logger.debug(TAG, "getDisplayHeightPixels: context is null")
            heightID = -1
        } else {
            val res = context.resources
            if (res != null) {
                val metrics = res.displayMetrics
                if (metrics != null) {
                    height = metrics.heightPixels
                }
            }
            heightID = height
        }
        return heightID
    }

    /**
     * Get the width of the device's display in pixels.
     * @param context Context is used to retrieve the required resources
     * @return A negative value in case of an error and the width of the display otherwise.
     */
    fun getDisplayWidthPixels(context: Context?): Int {
        var widthID: Int
        // Stays -1 when the resources or display metrics are null.
        var width = -1
        if (context == null) {
            Logger.debug(TAG, "getDisplayWidthPixels: context is null")
            widthID = -1
        } else {
            val res = context.resources
            if (res != null) {
                val metrics = res.displayMetrics
                if (metrics != null) {
                    width = metrics.widthPixels
                }
            }
            widthID = width
        }
        return widthID
    }
}
