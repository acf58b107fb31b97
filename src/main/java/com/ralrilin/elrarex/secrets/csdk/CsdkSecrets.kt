/*
 * Reads the CSDK license key from the given store on demand, so each call returns whatever the
 * store holds at that moment.
 */
package com.ralrilin.elrarex.secrets.csdk

import com.ralrilin.elrarex.secrets.SecretType
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.secrets.api.SecretsStore

class CsdkSecrets internal constructor(secretsHolder: SecretsStore) : SecretsSource {
    fun getLicenseKey(): String? {
        val bundle = holder.load(SecretType.CSDK)
        return bundle?.getString("license_key")
    }

    private val holder: SecretsStore = secretsHolder
}
