/*
 * Declares a security type with no members of its own beyond SecurityType.
 */
package io.selvarex.commons.wifi.security

object OweSecurityType : SecurityType("OWE")
