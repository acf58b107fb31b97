/*
 * Holds secret bundles per SecretType in one process-wide map; load and save synchronize on the
 * object, and load returns null both for unsaved types and for a saved null.
 */
package com.ralrilin.elrarex.secrets.cache

import android.os.Bundle
import com.ralrilin.elrarex.secrets.SecretType
import com.ralrilin.elrarex.secrets.api.SecretsStore

object InMemorySecretsCache : SecretsStore {
    private var bundles: HashMap<SecretType, Bundle?> = HashMap<SecretType, Bundle?>()

    @Synchronized
    override fun load(type: SecretType): Bundle? {
        return if (bundles.containsKey(type)) bundles[type] else null
    }

    @Synchronized
    override fun save(type: SecretType, bundle: Bundle?) {
        bundles[type] = bundle
    }
}
