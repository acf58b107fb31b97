/*
 * Fetches the CSDK license key for this device model from the enterprise API and reports the
 * outcome to one FetchListener. start must run first, because it loads the auth bundle, keeps the
 * listener and builds the API client that fetchSecrets uses. fetchSecrets then enqueues an
 * asynchronous request. The response is checked layer by layer, and only the first entry of the
 * secrets list becomes a Bundle. Any missing layer or empty key ends in a failure callback with a
 * reason, while getCredentials lazily builds one CsdkSecrets over the shared in-memory cache.
 */
package com.ralrilin.elrarex.secrets.csdk

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.lazy.HttpClientFactory
import com.ralrilin.elrarex.api.EnterpriseApi
import com.ralrilin.elrarex.models.csdk.CsdkSecretsModel
import com.ralrilin.elrarex.models.csdk.CsdkSecretsOuterModel
import com.ralrilin.elrarex.secrets.api.SecretsProvider
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.secrets.api.SecretsStore
import com.ralrilin.elrarex.secrets.cache.InMemorySecretsCache
import com.ralrilin.elrarex.utils.DpcBaseUtils
import io.selvarex.commons.CommonsUtils
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CsdkSecretsHelper : SecretsProvider {
    private lateinit var authBundle: Bundle
    private var selvarexApi: EnterpriseApi? = null
    private var csdkSecrets: CsdkSecrets? = null
    private var fetchListener: SecretsProvider.FetchListener? = null

    private fun fetchSecrets() {
        // Remove spaces and special characters from model ID and transform it to lower case
        val modelId = Build.MODEL.lowercase(Locale.getDefault()).filter { it.isLetterOrDigit() }
        Logger.debug(tag, "CSDK Secrets, build model for query param: $modelId")

        // selvarexApi and authBundle are set only in start, so calling this before start throws.
        val call = selvarexApi!!.getCsdkSecrets(
            CommonsUtils.buildAuthorizationHeader(
                authBundle
            ), modelId
        )

        // The callbacks arrive asynchronously, so the listener hears the result only after start
        // has returned.
        call.enqueue(object : Callback<CsdkSecretsOuterModel> {
            override fun onFailure(call: Call<CsdkSecretsOuterModel>, t: Throwable?) {
                notifyFetchFailure(t?.localizedMessage ?: "reason unknown")
            }

            override fun onResponse(
                call: Call<CsdkSecretsOuterModel>,
                response: Response<CsdkSecretsOuterModel>
            ) {
                if (!response.isSuccessful) {
                    notifyFetchFailure("Response is not success, ${response.code()}")
                    return
                }
                val outerModel = response.body()
                if (outerModel == null) {
                    notifyFetchFailure("CsdkSecretsOuterModel is null.")
                } else {
                    val secretsList = outerModel.secretsList
                    if (secretsList.isNullOrEmpty()) {
                        notifyFetchFailure("Secrets list is null or empty")
                    } else {
                        // Only the first model in the list is used, and any later entries are
                        // ignored.
                        val csdkSecretsModel = secretsList[0]
                        if (csdkSecretsModel == null) {
                            notifyFetchFailure("CsdkSecretsModel is null")
                        } else {
                            val secrets = modelToBundle(csdkSecretsModel)
                            // An empty or null license key fails the fetch even though a bundle
                            // was built for it.
                            if (secrets == null || TextUtils.isEmpty(csdkSecretsModel.licenseKey)) {
                                notifyFetchFailure("Fetched secrets are invalid")
                            } else {
                                Logger.debug(tag, "Secrets fetch success")
                                fetchListener!!.onSuccess(secrets)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun modelToBundle(csdkSecretsModel: CsdkSecretsModel?): Bundle? {
        if (csdkSecretsModel == null) {
            return null
        }
        val bundle = Bundle()
        bundle.putString("license_key", csdkSecretsModel.licenseKey)
        return bundle
    }

    /**
     * Every failure path goes through here, so each reason is both logged and passed to the
     * listener.
     */
    private fun notifyFetchFailure(failureReason: String) {
        Logger.error(tag, "Fetch failed with reason: $failureReason")
        fetchListener!!.onFailure(failureReason)
    }

    override fun start(context: Context, fetchListener: SecretsProvider.FetchListener) {
        authBundle = DpcBaseUtils.getAuthDetailsBundle(context)
        this.fetchListener = fetchListener
        selvarexApi = HttpClientFactory.getClient(CommonsUtils.getEnvironmentBaseUrl(authBundle))
            .create(EnterpriseApi::class.java)
        fetchSecrets()
    }

    /**
     * Every helper instance returns the same InMemorySecretsCache object, so saved bundles are
     * shared rather than kept per instance.
     */
    override fun getStore(context: Context): SecretsStore {
        return InMemorySecretsCache
    }

    /**
     * The CsdkSecrets is created once and then reused, and because it reads the store on each call
     * it still sees later saves.
     */
    override fun getCredentials(context: Context): SecretsSource {
        var secrets = csdkSecrets
        if (secrets == null) {
            secrets = CsdkSecrets(getStore(context))
            csdkSecrets = secrets
        }
        return secrets
    }

    companion object {
        private const val tag = "CsdkSecretsHelper"
    }
}
