package io.selvarex.commons.wifi.security

/**
 * Being sealed, subclasses must share this module and package.
 */
@Suppress("deprecation")
sealed class Phase2Method(val name: String)
