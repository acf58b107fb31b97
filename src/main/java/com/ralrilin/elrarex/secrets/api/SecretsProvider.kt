/*
 * Contract for a secrets source: start() fetches and reports through FetchListener, while getStore
 * and getCredentials expose the stored secrets.
 */
package com.ralrilin.elrarex.secrets.api

import android.content.Context
import android.os.Bundle

interface SecretsProvider {
    fun getStore(context: Context): SecretsStore

    fun getCredentials(context: Context): SecretsSource

    fun start(context: Context, fetchListener: FetchListener)

    interface FetchListener {
        fun onSuccess(bundle: Bundle)

        fun onFailure(reason: String)
    }
}
