/*
 * Maps each SecretType to the fully qualified name of the class that provides its secrets, and
 * fills the map once when the object is first initialized.
 */
package com.ralrilin.elrarex.secrets

import com.ralrilin.elrarex.secrets.csdk.CsdkSecretsHelper
import com.ralrilin.elrarex.secrets.mqtt.MqttSecretsFetcher

/**
 * The SecretsHelperRegistry object provides helper access to secrets types.
 */
object SecretsHelperRegistry {

    private val helperClassNames = hashMapOf<SecretType, String>()

    init {
        helperClassNames[SecretType.MQTT] =
            MqttSecretsFetcher::class.java.name
        helperClassNames[SecretType.CSDK] = CsdkSecretsHelper::class.java.name
    }


    /**
     * Returns null for a type that has no registered entry.
     */
    fun getHelperClassName(type: SecretType): String? {
        return if (helperClassNames.containsKey(type)) helperClassNames[type] else null
    }

}
