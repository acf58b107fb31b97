package com.ralrilin.elrarex.secrets

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import app.logging2.Logger
import app.sync.logFailureThrowable
import app.analytics.core.handledRuntimeExceptionFailure
import com.ralrilin.lazy.SingletonHolder
import com.ralrilin.selvarex_monitoring.device.DeviceUtils
import com.ralrilin.elrarex.secrets.api.SecretsProvider
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.utils.DpcUtils
import com.ralrilin.elrarex.utils.hasNonBlankTail
import io.selvarex.commons.exception.CommonsException

/**
 * Singleton instance of the SecretsManager object. This exchanges secrets information between remote and local to save and
 * refresh secrets.
 */
class SecretsManager private constructor(private val appContext: Context) {

    /**
     * The constructor is private, so instances come only through this companion, which passes the
     * Context to the constructor.
     */
    companion object : SingletonHolder<SecretsManager, Context>(
        ::SecretsManager
    )

    /*
     * This defines keys used by the SecretsManager to map a SecretType to it's corresponding SecretsData
     * which is holder of SecretsHelper, status of fetch request and listeners of fetch requests
     */
    private val secretsMap = hashMapOf<SecretType, SecretsData>()
    private val helperRegistry = SecretsHelperRegistry
    /**
     * Every request runs on this one thread, one at a time.
     */
    private val workerThread = HandlerThread("SecretsManager")
    private val handler: Handler


    //Callback for the secrets fetch result
    interface SecretsListener {
        fun onSuccess(secrets: SecretsSource)
        fun onFailure(reason: String)
    }

    /*
    This is callback from the secrets helper about the status of its fetch.
      */
    private inner class FetchCallback(private val secretType: SecretType) :
        SecretsProvider.FetchListener {
        override fun onSuccess(secretsBundle: Bundle) {
            //saving the fetched secrets
            synchronized(secretsMap) {
                // An entry always exists here because startFetch only runs after the map entry for
                // the type has been stored, and entries are never removed.
                val secretsData = secretsMap[secretType]!!
                // Status is set and the bundle saved before listeners run, so isSecretsReady is
                // already true and getCredentials reads the new bundle inside onSuccess.
                secretsData.status = Status.SUCCESS
                val storage = secretsData.secretsHelper.getStore(appContext)
                storage.save(secretType, secretsBundle)
                val credentials = secretsData.secretsHelper.getCredentials(appContext)
                // The list is non-null while a fetch is running, because every path into
                // startFetch registers a listener first.
                for (listener in secretsData.listenersList!!) {
                    listener.onSuccess(credentials)
                }
                // Cleared so later requests get a fresh list through addListener, and each
                // listener is notified once per fetch.
                secretsData.listenersList = null
            }
        }

        override fun onFailure(reason: String) {
            synchronized(secretsMap) {
                // Status FAILED lets the next request for this type start a new fetch.
                val secretsData = secretsMap[secretType]!!
                secretsData.status = Status.FAILED
                for (listener in secretsData.listenersList!!) {
                    listener.onFailure(reason)
                }
                secretsData.listenersList = null
            }
        }
    }

    //helper class to hold details of SecretsHelper, Listener and status.
    private data class SecretsData(
        val secretsHelper: SecretsProvider,
        var listenersList: ArrayList<SecretsListener>?,
        var status: Status
    )

    //status of the fetch request
    private enum class Status {
        NONE,
        FETCHING,
        SUCCESS,
        FAILED
    }

    /**
     * The looper exists only after start(), so the handler must be built after it.
     */
    init {
        //initalize the worker handler
        workerThread.start()
        handler = Handler(workerThread.looper)
    }

    /*
     * Public API for UI and other component to access the secrets, pass the secret type as param
     */
    fun getSecrets(type: SecretType, secretsListener: SecretsListener) {
        //Test the availability of secrets value in cache as they could have been fetched already and cached in session.
        handler.post(FetchRunnable(type, secretsListener, false))
    }

    /**
     * forceRefresh only skips the provisioning and endpoint check. A type already in SUCCESS is
     * still answered from the store without a new fetch.
     */
    fun getSecretsWithRefresh(type: SecretType, secretsListener: SecretsListener, forceRefresh: Boolean) {
        //Test the availability of secrets value in cache as they could have been fetched already and cached in session.
        handler.post(FetchRunnable(type, secretsListener, forceRefresh))
    }

    /*
     * Test the availability of secrets
     */
    fun isSecretsReady(type: SecretType): Boolean {
        // Locked because the fetch callback writes status from a thread other than the worker.
        synchronized(secretsMap) {
            val secretsData = secretsMap[type]
            return secretsData != null && secretsData.status == Status.SUCCESS
        }
    }

    //adds new listener for the secrets data
    private fun addListener(
        secretsData: SecretsData,
        secretsListener: SecretsListener
    ) {
        val listeners = secretsData.listenersList
        // A listener already waiting is not added twice, so it will not be notified twice.
        if (listeners?.contains(secretsListener) == true) {
            Logger.debug("SecretsManager", "Listener already present")
        } else {
            secretsData.listenersList?.add(secretsListener) // Add to the existing ArrayList
                ?: run {
                    // Create a new ArrayList and assign it to the variable
                    val newListeners = arrayListOf(secretsListener)
                    secretsData.listenersList = newListeners
                }
        }
    }

    /**
     * Starts the fetch flow through the helper of the given secret type.
     */
    private fun startFetch(type: SecretType) {
        // Callers hold the secretsMap lock and have already stored the entry for this type.
        val secretsData = secretsMap[type]!!
        secretsData.status = Status.FETCHING
        secretsData.secretsHelper.start(appContext, FetchCallback(type))
    }

    // Runnable that handles the actual fetch request
    private inner class FetchRunnable(
        private val secretType: SecretType,
        private val listener: SecretsListener,
        private val forceRefresh: Boolean,
    ) : Runnable {
        override fun run() {
            getSecretsInternal(secretType, listener, forceRefresh)
        }
    }

    //start a secrets fetch request or listen for on going and succesful fetch requests.
    private fun getSecretsInternal(type: SecretType, secretsListener: SecretsListener, forceRefresh: Boolean) {
        synchronized(secretsMap) {
            // Fails at once unless forceRefresh is set, the device is provisioned, or
            // hasNonBlankTail holds for the environment URL. The listener is not stored.
            if (!forceRefresh && !DpcUtils.isProvisioned(appContext) && !DeviceUtils.getEnvironmentUrlFromContext(appContext).hasNonBlankTail()) {
                logFailureThrowable(
                    "getSecretsInternal: " + "invalid endpoint",
                    CommonsException("invalid endpoint"),
                    handledRuntimeExceptionFailure("SecretsManager", "Secrets Manager","Get Secrets")
                )
                secretsListener.onFailure("Device is not provisioned yet.")
                return
            }
            var secretsData: SecretsData? = null
            var shouldFetch = true
            if (secretsMap.containsKey(type)) {
                // searching for existing state
                secretsData = secretsMap[type]!!
                when (secretsData.status) {
                    // After a failure, a new request starts another fetch with the same helper
                    // instance.
                    Status.NONE, Status.FAILED -> {
                        //first call for this secrets or already failed once
                        addListener(secretsData, secretsListener)
                    }
                    Status.FETCHING -> {
                        //add listeners and wait
                        addListener(secretsData, secretsListener)
                        // Only one fetch per type runs at a time; later callers just wait for its
                        // result.
                        shouldFetch = false
                    }
                    Status.SUCCESS -> {
                        //notify listener
                        shouldFetch = false
                        // Answered immediately on the worker thread without a network call.
                        secretsListener.onSuccess(secretsData.secretsHelper.getCredentials(appContext))
                    }
                }
            } else {
                // make a new searching state for secrets being fetched
                val helperClassName = helperRegistry.getHelperClassName(type)
                if (helperClassName != null) {
                    // Needs a public no-argument constructor. The helper is kept in the map and
                    // reused for every later fetch of this type.
                    val helper =
                        Class.forName(helperClassName).getConstructor().newInstance() as SecretsProvider
                    val listeners = ArrayList<SecretsListener>()
                    listeners.add(secretsListener)
                    secretsData = SecretsData(helper, listeners, Status.NONE)
                    secretsMap[type] = secretsData
                } else {
                    // Nothing is stored, so every request for an unregistered type fails the same
                    // way.
                    secretsListener.onFailure("Helper class is not found for secret type ${type.name}")
                    shouldFetch = false
                }
            }
            // Start fetch once the listener is registered
            if (shouldFetch) {
                // Started only after the listener is in the list, so the callback always finds it.
                startFetch(type)
            }
        }
    }

}
