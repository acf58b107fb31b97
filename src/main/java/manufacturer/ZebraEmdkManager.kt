/*
 * Keeps one process-wide Zebra EMDK session. The constructor requests the EMDK manager, and the
 * listener's onOpened sets the profile and version managers on a coroutine and then releases a
 * one-shot latch. The same callback applies an AccessMgr profile that sets up access to the
 * event-injection service for a caller package, but only when a remote-viewer signature is
 * available. getZebraMxVersion reads through executeAfterVersionManagerInitialized, which waits on
 * the latch for up to a minute if the session has not opened yet.
 */
package manufacturer

import android.content.Context
import android.text.TextUtils
import app.logging2.Logger
import com.symbol.emdk.EMDKManager
import com.symbol.emdk.EMDKResults
import com.symbol.emdk.ProfileManager
import com.symbol.emdk.VersionManager
import io.selvarex.commons.DefaultDispatcherProvider
import io.selvarex.commons.DispatcherProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ZebraEmdkManager private constructor(val context: Context, val dispatcherProvider: DispatcherProvider) {

    private var versionManager: VersionManager? = null
    private var profileManager: ProfileManager? = null
    private var emdkManager: EMDKManager? = null

    /**
     * onOpened moves its work to GlobalScope on the IO dispatcher, so the manager fields are
     * assigned on a worker thread rather than in the EMDK callback itself.
     */
    private val emdkListener = object : EMDKManager.EMDKListener {
        override fun onOpened(manager: EMDKManager?) {
            GlobalScope.launch(dispatcherProvider.getIoDispatcher()) {
                Logger.debug(TAG, "onOpened: EMDKManager.EMDKListener onOpened function")

                emdkManager = manager
                profileManager = emdkManager!!.getInstance(EMDKManager.FEATURE_TYPE.PROFILE) as ProfileManager
                versionManager = emdkManager!!.getInstance(EMDKManager.FEATURE_TYPE.VERSION) as VersionManager

                // The latch is released right after the managers are set and before profile
                // processing, so a waiting getZebraMxVersion does not wait for the profile call.
                initLatch.countDown()

                val profileName = "ZebraRemoteControl"
                val resultXML = arrayOfNulls<String>(1)
                val signString = ZebraUtils.getRemoteViewerSignature(context)
                // Without a signature the profile step is skipped entirely and only the managers
                // are set up.
                if (!TextUtils.isEmpty(signString)) {
                    // One profile whose AccessMgr characteristic names the event-injection service
                    // and the caller package, with the signature from ZebraUtils inserted as
                    // CallerSignature.
                    val data =
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?><characteristic type=\"Profile\"><parm name=\"ProfileName\" value=\"$profileName\"/><characteristic type=\"AccessMgr\" version=\"8.3\">\n" +
                            "<parm name=\"emdk_name\" value=\"esper_remote_viewer\"/>\n" +
                            "<parm name=\"OperationMode\" value=\"1\"/>\n" +
                            "<parm name=\"ServiceAccessAction\" value=\"4\"/>\n" +
                            "<parm name=\"ServiceIdentifier\" value=\"com.zebra.eventinjectionservice\"/>\n" +
                            "<parm name=\"CallerPackageName\" value=\"io.esper.remoteviewer\"/>\n" +
                            "<parm name=\"CallerSignature\" value=\"$signString\"/>\n" +
                            "</characteristic></characteristic>"
                    resultXML[0] = data
                    var results: EMDKResults? = null
                    try {
                        // processProfile with PROFILE_FLAG.SET applies the profile; resultXML is
                        // the one-element String array argument holding the request XML.
                        results = profileManager?.processProfile(profileName, ProfileManager.PROFILE_FLAG.SET, resultXML)
                        if (results != null && results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                            Logger.debug(TAG, "onOpened: Zebra EMDK Profile processing unsuccessful")
                        } else {
                            Logger.debug(TAG, "onOpened: Zebra EMDK Profile processing successful")
                        }
                    } catch (e: Exception) {
                        // Errors here are only logged; the managers stay set and the latch is
                        // already released.
                        Logger.debug(TAG, "onOpened: Zebra EMDK Profile processing unsuccessful")
                        Logger.error(TAG, "onOpened: Zebra EMDK Profile processing exception => ${e.message}")
                    }

                }
            }
        }

        // Only the EMDK manager is released and cleared; profileManager and versionManager keep
        // their references.
        override fun onClosed() {
            // Release the EMDK manager once it is closed
            if (emdkManager != null) {
                emdkManager!!.release()
                emdkManager = null
            }
        }
    }

    /**
     * Property initialisers and init run in declaration order, so the latch exists before init
     * calls getEMDKManager and onOpened can count it down.
     */
    private val initLatch: CountDownLatch = CountDownLatch(1)

    companion object {
        private const val TAG = "ZebraEmdkManager"
        // The first caller's context and dispatcher provider are kept in this instance, and
        // arguments to later getInstance calls are ignored.
        private var INSTANCE: ZebraEmdkManager? = null

        /**
         * Provides instance of [ZebraEmdkManager] singleton class
         * [dispatcherProvider] provides coroutine [DispatcherProvider]
         * [context] provides Android system architecture-level access for an Application to global information about an
         * application environment (EX Access to APK, Resources, Classes, etc)
         */
        @Synchronized
        fun getInstance(context: Context, dispatcherProvider: DispatcherProvider = DefaultDispatcherProvider): ZebraEmdkManager {
            if (INSTANCE == null) {
                INSTANCE = ZebraEmdkManager(context, dispatcherProvider)
                Logger.debug(TAG, "getInstance: INSTANCE created")
            }
            return INSTANCE!!
        }
    }

    /**
     * A failed request is only logged and nothing retries; the latch is released only by onOpened.
     */
    init {
        val results = EMDKManager.getEMDKManager(context, emdkListener)
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            Logger.debug(TAG, "init: Failed to create EMDK Manager: ${results.extendedStatusMessage}")
        }
        Logger.debug(TAG, "init: EMDK Manager creation status = ${results.statusCode}")
    }

    /**
     * Runs action at once when versionManager is set; if it is unset or action returns null, waits
     * up to one minute on initLatch and tries once more. Returns the first non-null result, else
     * returnValue, also after an interrupt. Example: called before onOpened, the session opens ten
     * seconds later, action runs and its value returns; if it never opens, await times out after a
     * minute and returnValue comes back.
     */
    private fun <T> executeAfterVersionManagerInitialized(returnValue: T, action: (versionManager: VersionManager) -> T): T? {
        if (versionManager != null) {
            val returnResult: T? = action(versionManager!!)
            if (returnResult != null) {
                return returnResult
            }
        }

        var result: T? = returnValue
        try {
            Logger.debug(TAG, "executeAfterVersionManagerIsInitialized: versionManager not initialized, waiting till 2 minutes")
            initLatch.await(1, TimeUnit.MINUTES)
            if (versionManager != null) {
                val returnResult: T? = action(versionManager!!)
                if (returnResult != null) {
                    result = returnResult
                }
            }
        } catch (e: InterruptedException) {
            Logger.errorWithThrowable(TAG, "executeAfterVersionManagerIsInitialized: Interrupted Exception", e)
        }
        return result
    }

    /**
     * Returns Zebra device's MX version
     */
    fun getZebraMxVersion(): String? {
        // The empty string is the fallback, so callers get "" when getVersion gives null or the
        // session does not open within the wait.
        return executeAfterVersionManagerInitialized("") { versionManager ->
            val mxVersion = versionManager.getVersion(VersionManager.VERSION_TYPE.MX)
            Logger.debug(TAG, "getZebraDeviceMxVersion: \"$mxVersion\"")
            mxVersion
        }
    }
}
