package com.ralrilin.elrarex.secrets.api

/**
 * Common type for all sources of secrets, such as credentials for servers/services.
 */
interface SecretsSource {
}
