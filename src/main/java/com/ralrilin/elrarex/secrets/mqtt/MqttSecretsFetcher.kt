/*
 * Fetches MQTT credentials from the enterprise API and passes them to a listener, retrying on any
 * failure. start() must run first: it builds the auth bundle and API client, keeps the listener,
 * creates a Handler, then makes the first request. Every rejected response and every transport
 * failure goes through reportFailure, which reposts fetchSecrets after a fixed delay, so retries
 * continue until a valid response reaches onSuccess. Credentials are read back through
 * getCredentials, which reads the shared InMemorySecretsCache.
 */
package com.ralrilin.elrarex.secrets.mqtt

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.elrarex.api.EnterpriseApi
import com.ralrilin.elrarex.models.mqtt.MqttSecretsModel
import com.ralrilin.elrarex.models.mqtt.MqttSecretsOuterModel
import com.ralrilin.elrarex.secrets.api.SecretsProvider
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.secrets.api.SecretsStore
import com.ralrilin.elrarex.secrets.cache.InMemorySecretsCache
import com.ralrilin.elrarex.utils.DpcUtils
import io.selvarex.commons.CommonsUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MqttSecretsFetcher : SecretsProvider {

    /**
     * This field and the three below are assigned only in start(); fetchSecrets and reportFailure
     * read them.
     */
    private lateinit var fetchListener: SecretsProvider.FetchListener
    private lateinit var handler: Handler

    private lateinit var authBundle: Bundle
    private lateinit var selvarexApi: EnterpriseApi

    private var secrets: MqttCredentials? = null

    /**
     * Depends on start() having set authBundle, selvarexApi, handler and fetchListener. Calling it
     * before start() throws on an uninitialised lateinit property.
     */
    private fun fetchSecrets() {
        val call = this.selvarexApi.getMqttSecrets(
            CommonsUtils.buildAuthorizationHeader(this.authBundle)
        )

        call.enqueue(
            object : Callback<MqttSecretsOuterModel> {

                override fun onResponse(
                    call: Call<MqttSecretsOuterModel?>,
                    response: Response<MqttSecretsOuterModel?>
                ) {
                    // Any non-2xx status counts as a failure and schedules a retry.
                    if (!response.isSuccessful) {
                        reportFailure("Response is not success, ${response.code()}")
                        return
                    }
                    val responseBody = response.body()

                    if (responseBody == null) {
                        reportFailure("MqttSecrets received is null.")
                        return
                    }
                    val secretsList: List<MqttSecretsModel?>? = responseBody.secretsList

                    // Only the first entry is used; with three entries, indexes 1 and 2 are
                    // ignored.
                    if (secretsList.isNullOrEmpty()) {
                        reportFailure("MqttSecrets list is null or empty")
                        return
                    }
                    val mqttSecretsModel = secretsList.get(0)
                    if (mqttSecretsModel == null) {
                        reportFailure("MqttSecrets is null")
                        return
                    }
                    val bundle = buildBundle(mqttSecretsModel)
                    // buildBundle returns null only for a null model, which was already rejected,
                    // so this check rests on userName and password; a null or empty value in
                    // either triggers a retry.
                    if (bundle == null ||
                        TextUtils.isEmpty(mqttSecretsModel.userName) ||
                        TextUtils.isEmpty(mqttSecretsModel.password)
                    ) {
                        reportFailure("Fetched secrets are invalid")
                        return
                    }
                    fetchListener.onSuccess(bundle)
                }

                override fun onFailure(call: Call<MqttSecretsOuterModel?>, t: Throwable?) {
                    Logger.debugWithThrowable(TAG, "Fetch onFailure: ", t)
                    // Prefers the localized message, then the plain message, then a fixed text
                    // when the throwable or both messages are null.
                    val reason = t?.localizedMessage ?: t?.message ?: "reason unknown"
                    reportFailure(reason)
                }
            }
        )
    }

    /**
     * The keys "user_name" and "password" must match those MqttCredentials reads.
     */
    private fun buildBundle(mqttSecrets: MqttSecretsModel?): Bundle? {
        if (mqttSecrets == null) {
            return null
        }
        val bundle = Bundle()
        bundle.putString("user_name", mqttSecrets.userName)
        bundle.putString("password", mqttSecrets.password)
        return bundle
    }

    private fun reportFailure(reason: String) {
        // Re-attempting to fetch the secrets
        Logger.error(TAG, "Fetch failed with reason: $reason, reattempting to fetch")
        // The retry runs on the Handler's looper, and nothing cancels or counts pending retries.
        handler.postDelayed({
            fetchSecrets()
        }, TIME_DELAY_MILLIS)
    }

    override fun start(context: Context, fetchListener: SecretsProvider.FetchListener) {
        this.authBundle = DpcUtils.getAuthDetailsBundle(context)
        val baseUrl = CommonsUtils.getEnvironmentBaseUrl(authBundle)
        Logger.debug(TAG, "fetch : base url is $baseUrl")
        this.selvarexApi = HttpClientFactory.getClient(baseUrl).create(
            EnterpriseApi::class.java
        )
        this.fetchListener = fetchListener
        // Looper.myLooper() is null on a thread without a looper, so the Handler then falls back
        // to the main looper.
        this.handler = Handler(Looper.myLooper() ?: context.mainLooper)
        fetchSecrets()
    }

    override fun getStore(context: Context): SecretsStore {
        return InMemorySecretsCache
    }

    override fun getCredentials(context: Context): SecretsSource {
        // Builds a reader over the in-memory cache each time while secrets is null.
        return secrets ?: MqttCredentials(secretsHolder = getStore(context))
    }

    companion object {
        private const val TAG = "MqttSecretsHelper"
        /**
         * Every failure waits this long before the next attempt.
         */
        private const val TIME_DELAY_MILLIS = 20_000L // 20sec
    }
}
