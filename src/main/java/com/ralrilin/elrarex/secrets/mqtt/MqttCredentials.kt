/*
 * Reads the MQTT user name and password from the store's MQTT bundle on every call, so it returns
 * null until a bundle holding those keys is saved.
 */
package com.ralrilin.elrarex.secrets.mqtt

import com.ralrilin.elrarex.secrets.SecretType
import com.ralrilin.elrarex.secrets.api.SecretsSource
import com.ralrilin.elrarex.secrets.api.SecretsStore

class MqttCredentials internal constructor(private val secretsHolder: SecretsStore) : SecretsSource {

    fun getUserName(): String? {
        return this.secretsHolder.load(SecretType.MQTT)?.getString("user_name")
    }

    fun getPassword(): String? {
        return this.secretsHolder.load(SecretType.MQTT)?.getString("password")
    }

}
