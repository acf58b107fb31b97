/*
 * Implements CsdkSettings on top of CSDKManager. Each call builds a fresh manager from the given
 * Context, and when the context is null it does nothing or returns false. The setters first grant
 * app-ops permissions through the manager, then call the typed SDK method. If the device's
 * CSDKManager lacks that method at runtime (NoSuchMethodError), they retry by method name through
 * CsdkReflectionAdapter, and any other throwable is logged and swallowed. The getters read a
 * Boolean the same way. The three file-based setters share setCustomAnimation, which on Android
 * 11+ stages the file in the public Downloads directory before handing its path to the SDK.
 */
package com.ralrilin.elrarex.utils.csdk

import android.app.csdk.CSDKManager
import android.content.Context
import android.os.Build
import android.os.Environment
import app.logging2.Logger
import io.selvarex.commons.FileUtils2
import java.io.File

/**
 * This wraps the CSDK calls, falling back to reflection for the hidden APIs
 */
class CsdkAdapter: CsdkSettings {

    companion object {
        private const val TAG = "CsdkAdapter"

        /**
         * Resolved once, when the companion object is first initialized, and reused as the staging
         * folder for every animation copy.
         */
        private val downloadsDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

    /**
     * Returns a new, unshared manager on each call, so callers hold no manager state between
     * operations; null means only that no context was given.
     */
    private fun createNewCSDKManagerInstance(context: Context?): CSDKManager? {
        return if (context == null) {
            Logger.debug(TAG, "createNewCSDKManagerInstance: context is null")
            null
        } else {
            CSDKManager(context)
        }
    }

    /**
     * A new reflection adapter is created for each fallback; it keeps no state besides its log
     * tag.
     */
    private fun getAdapterForAccessingCsdkHiddenApis(): CsdkReflectionInvoker {
        return CsdkReflectionAdapter()
    }

    /**
     * On a null context nothing happens and no error is raised, so callers cannot tell a skipped
     * write from a successful one.
     */
    override fun setHardKeyResetEnabled(context: Context?, value: Boolean) {
        val csdkManager = createNewCSDKManagerInstance(context)
        if (csdkManager != null) {
            // giving permission for writes to secure settings
            setAppOpsPermissions(context, true)
            try {
                csdkManager.setCustomHardRst(value)
            } catch (exception: Throwable) {
                if (exception is NoSuchMethodError) {
                    Logger.errorWithThrowable(
                        TAG,
                        "setHardKeyResetEnabled: NoSuchMethodError occurred!",
                        exception
                    )
                    val reflectionHandler = getAdapterForAccessingCsdkHiddenApis()
                    // The Boolean is boxed into the vararg and mapped back to primitive boolean by
                    // the reflection adapter so the lookup matches; the returned value and any
                    // failure are only logged inside the adapter.
                    reflectionHandler.invokeWithArgs(csdkManager, "setCustomHARDRST", value)
                } else {
                    Logger.errorWithThrowable(
                        TAG,
                        "setHardKeyResetEnabled: exception occurred!",
                        exception
                    )
                }
            }
        }
    }

    /**
     * Delegates to setCustomAnimation with the SDK's logo setter; the staged copy is named
     * logo.bin.
     */
    override fun setBootLogo(context: Context?, filePath: String?): Boolean {
        return setCustomAnimation(
            context,
            filePath,
            { csdkManager, targetFilePath -> csdkManager.setCustomLogo(targetFilePath) },
            "logo.bin"
        )
    }

    override fun setShutdownAnimation(context: Context?, filePath: String?): Boolean {
        return setCustomAnimation(
            context,
            filePath,
            { csdkManager, targetFilePath -> csdkManager.setCustomShutAnim(targetFilePath) },
            "shutdownanimation.zip"
        )
    }

    override fun isLicenseKeyEnabled(context: Context?, appLicenseKey: String?): Boolean {
        val csdkManager = createNewCSDKManagerInstance(context)
        // A null context, or a null context and key together, yields false without calling the
        // SDK.
        return csdkManager?.isLicenseKeyEnabled(appLicenseKey) ?: false
    }

    override fun isHardKeyResetEnabled(context: Context?): Boolean {
        // Defaults to false, which is returned for a null context, any non-NoSuchMethodError
        // failure, or a fallback result that is not a Boolean.
        var result = false
        val csdkManager = createNewCSDKManagerInstance(context)
        if (csdkManager != null) {
            try {
                result = csdkManager.isCustomHardRst
            } catch (exception: Throwable) {
                // handling the exception in hidden API
                if (exception is NoSuchMethodError) {
                    Logger.errorWithThrowable(
                        TAG,
                        "isHardKeyResetEnabled: NoSuchMethodError occurred!",
                        exception
                    )
                    // manually reading the value
                    val reflectionHandler = getAdapterForAccessingCsdkHiddenApis()
                    val returnObj = reflectionHandler.invokeNoArgs(csdkManager, "getCustomHARDRST")
                    // noinspection ConstantConditions
                    if (returnObj != null && returnObj is Boolean) {
                        result = returnObj
                    } else {
                        Logger.error(TAG, "isHardKeyResetEnabled: result is null or not of type Boolean! result: $returnObj")
                    }
                } else {
                    Logger.errorWithThrowable(
                        TAG,
                        "isHardKeyResetEnabled: exception occurred!",
                        exception
                    )
                }
            }
        }
        return result
    }

    override fun isBootDeviceOnChargerDisabled(context: Context?): Boolean {
        var result = false
        val csdkManager = createNewCSDKManagerInstance(context)
        if (csdkManager != null) {
            // From here the default becomes true, so once a manager exists any failure reports
            // true; for example a reflective read returning null yields true, unlike
            // isHardKeyResetEnabled, which would yield false.
            result = true
            try {
                result = csdkManager.isCustomCharge
            } catch (exception: Throwable) {
                // handling the exception in hidden API
                if (exception is NoSuchMethodError) {
                    Logger.errorWithThrowable(
                        TAG,
                        "isBootDeviceOnChargerDisabled: NoSuchMethodError occurred!",
                        exception
                    )
                    // manually reading the value
                    val reflectionHandler = getAdapterForAccessingCsdkHiddenApis()
                    val returnObj = reflectionHandler.invokeNoArgs(csdkManager, "getCustomCHARGE")
                    // noinspection ConstantConditions
                    if (returnObj != null && returnObj is Boolean) {
                        result = returnObj
                    } else {
                        Logger.error(TAG, "isBootDeviceOnChargerDisabled: result is null or not of type Boolean! result: $returnObj")
                    }
                } else {
                    Logger.errorWithThrowable(
                        TAG,
                        "isBootDeviceOnChargerDisabled: exception occurred!",
                        exception
                    )
                }
            }
        }
        return result
    }

    override fun setBootAnimation(context: Context?, filePath: String?): Boolean {
        return setCustomAnimation(
            context,
            filePath,
            { csdkManager, targetFilePath -> csdkManager.setCustomBootAnim(targetFilePath) },
            "bootanimation.zip"
        )
    }

    /**
     * Mirrors setHardKeyResetEnabled: permissions first, then the typed call, then a reflective
     * retry with setCustomCHARGE only on NoSuchMethodError.
     */
    override fun setBootDeviceOnChargerDisabled(context: Context?, value: Boolean) {
        val csdkManager = createNewCSDKManagerInstance(context)
        if (csdkManager != null) {
            // giving permission for writes to secure settings
            setAppOpsPermissions(context, true)
            try {
                csdkManager.setCustomCharge(value)
            } catch (exception: Throwable) {
                if (exception is NoSuchMethodError) {
                    Logger.errorWithThrowable(
                        TAG,
                        "setBootDeviceOnChargerDisabled: NoSuchMethodError occurred!",
                        exception
                    )
                    val reflectionHandler = getAdapterForAccessingCsdkHiddenApis()
                    reflectionHandler.invokeWithArgs(csdkManager, "setCustomCHARGE", value)
                } else {
                    Logger.errorWithThrowable(
                        TAG,
                        "setBootDeviceOnChargerDisabled: exception occurred!",
                        exception
                    )
                }
            }
        }
    }

    /**
     * Builds its own manager instead of reusing the caller's, so each setter ends up creating two
     * CSDKManager instances.
     */
    fun setAppOpsPermissions(context: Context?, activate: Boolean) {
        val csdkManager = createNewCSDKManagerInstance(context)
        csdkManager?.setAppOpsPermissions(activate)
    }

    /**
     * @param context context of the installed app
     * @param inputFilePath absolute path of source file
     * @param csdkManagerFunction function pointer to be passed, to be used/invoked accordingly
     * @param animationFileName name of the file to be copied
     * @return result of the operation
     */
    fun setCustomAnimation(
        context: Context?,
        inputFilePath: String?,
        csdkManagerFunction: (CSDKManager, String) -> Boolean,
        animationFileName: String
    ): Boolean {
        // Both values are checked up front, so the path and context used below are non-null.
        if (context == null || inputFilePath == null) {
            Logger.error(TAG, "setCustomAnimation: context or filePath is null! | [ context: $context, filePath: $inputFilePath ]")
            return false
        }
        val csdkManager = createNewCSDKManagerInstance(context)
        if (csdkManager != null) {
            setAppOpsPermissions(context, true)
            // Below Android 11 the caller's path is passed to the SDK unchanged.
            var targetFilePath: String? = inputFilePath
            var isFileComingFromDownloadsPathItself = false
            // On API 30+ the file is copied to Downloads under animationFileName; for example a
            // boot animation at any location becomes Downloads/bootanimation.zip, and that staged
            // path is what the SDK receives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // on API 30+ the source file is first copied into the downloads directory
                val sourceFile = File(inputFilePath)
                // The copy helper returns the destination path as a nullable String; null signals
                // a failed copy and is caught by the next check.
                targetFilePath = FileUtils2.copyFileStreams(sourceFile, File(downloadsDirectory, animationFileName))
                isFileComingFromDownloadsPathItself = true
            }
            // Returning here skips the cleanup step, so whatever the helper left at the
            // destination stays in place.
            if (targetFilePath == null) {
                Logger.error(TAG, "setCustomAnimation: targetFilePath is null!")
                return false
            }
            // The lambda chosen by setBootLogo, setShutdownAnimation or setBootAnimation runs
            // here, and its Boolean becomes this method's result.
            val result = csdkManagerFunction.invoke(csdkManager, targetFilePath)
            // deleting the downloads file which was just created in case only it was copied
            if (isFileComingFromDownloadsPathItself) {
                // Removes the staged copy only after the SDK call returns, so the SDK reads the
                // file while it still exists; the same fixed name is overwritten by the next call.
                FileUtils2.deleteFile(File(downloadsDirectory, animationFileName))
            }
            return result
        }
        return false
    }
}
