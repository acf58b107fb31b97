/*
 * Only carries the name SAE, with no checks or configuration code.
 */
package io.selvarex.commons.wifi.security

object SaeSecurityType : SecurityType("SAE") {
}
