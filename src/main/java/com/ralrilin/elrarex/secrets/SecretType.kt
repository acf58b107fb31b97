package com.ralrilin.elrarex.secrets

/**
 * Enum used with SecretsManager requests to specify which type of SecretsSource is being requested, like MQTT or CSDK.
 */
enum class SecretType {
    /**
     * Each value needs an entry in SecretsHelperRegistry, or requests for it fail with "Helper
     * class is not found".
     */
    MQTT,
    CSDK,
}
