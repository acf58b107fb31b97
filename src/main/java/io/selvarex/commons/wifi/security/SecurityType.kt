/*
 * Sealed root of the security types, holding only each type's name.
 */
package io.selvarex.commons.wifi.security

sealed class SecurityType(val name: String)
