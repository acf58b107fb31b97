package com.ralrilin.elrarex.secrets.api

import android.os.Bundle
import com.ralrilin.elrarex.secrets.SecretType

/**
 * Interface for handling cache of credentials from all the sources.
 */
interface SecretsStore {
    /**
     * A null bundle may be saved. A later load then returns null for that type.
     */
    fun save(type: SecretType, bundle: Bundle?)

    fun load(type: SecretType): Bundle?
}
