/*
 * Empty marker interface that MqttSecretsModel implements, giving secret types one shared
 * supertype.
 */
package com.ralrilin.elrarex.models.interfaces

interface SecretsModel {
}
