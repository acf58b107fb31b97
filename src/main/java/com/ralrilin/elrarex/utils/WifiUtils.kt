/*
 * Turns Android Wi-Fi data into security-type names and network records for the commons Wi-Fi
 * models. Scan results are classified by searching their capabilities text for a type name. Saved
 * WifiConfiguration objects are classified from their key-management and protocol bit sets through
 * a chain of private checks, and the order of that chain decides which type wins.
 * toConfiguredNetwork combines that classifier with the EAP and phase-2 name tables to copy a
 * saved network into a ConfiguredWifiNetwork, and buildApConfig turns a WifiAp into a
 * WifiNetwork2.
 */
@file:JvmName("WifiUtils")

package com.ralrilin.elrarex.utils

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.os.Build
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.models.ConfiguredWifiNetwork
import io.selvarex.commons.wifi.WifiNetwork2
import io.selvarex.commons.wifi.security.EapSecurityType
import io.selvarex.commons.wifi.security.EapSuiteBSecurityType
import io.selvarex.commons.wifi.security.NoneSecurityType
import io.selvarex.commons.wifi.security.OweSecurityType
import io.selvarex.commons.wifi.security.SaeSecurityType
import io.selvarex.commons.wifi.security.WepSecurityType
import io.selvarex.commons.wifi.security.Wpa2SecurityType
import io.selvarex.commons.wifi.security.WpaSecurityType

/**
 * Returns the name of the first match among WEP, EAP, WPA2 and WPA found as a substring of the
 * capabilities string, or the none type if nothing matches. Because the branches are tried in
 * order, a capabilities string containing several names gets the earliest one.
 */
fun getSecurityType(scanResult: ScanResult): String {
    return when {
        isWepScan(scanResult) -> WepSecurityType.name
        isWpa2Scan(scanResult) -> EapSecurityType.name
        isWpaScan(scanResult) -> Wpa2SecurityType.name
        isWpa3Scan(scanResult) -> WpaSecurityType.name
        else -> NoneSecurityType.name
    }
}

/**
 * Below API 23 the domain is set to an empty string instead of being read from domainSuffixMatch.
 * The enterprise fields are copied even for non-EAP networks, where the EAP and phase-2 lookups
 * usually fall back to "NONE".
 */
fun toConfiguredNetwork(wifiConfiguration: WifiConfiguration): ConfiguredWifiNetwork {
    return ConfiguredWifiNetwork(
        wifiSsid = wifiConfiguration.SSID,
        wifiSecurityType = getConfigSecurityType(wifiConfiguration),
        wifiPhase2Auth = getPhase2MethodName(wifiConfiguration.enterpriseConfig.phase2Method),
        wifiEapMethod = getEapMethodName(wifiConfiguration.enterpriseConfig.eapMethod),
        identity = wifiConfiguration.enterpriseConfig.identity,
        anonymousIdentity = wifiConfiguration.enterpriseConfig.anonymousIdentity,
        domain = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            wifiConfiguration.enterpriseConfig.domainSuffixMatch
        else
            "",
        hidden = wifiConfiguration.hiddenSSID
    )
}

/**
 * Writes the new SSID into the caller's WifiAp before building, so the passed object is changed as
 * well. Validation is skipped, so the builder is not asked to check the resulting network.
 */
fun buildApConfig(wifiAp: WifiAp, ssid: String): WifiNetwork2 {
    wifiAp.wifiSsid = ssid
    val builder = WifiNetwork2.WifiNetworkBuilder(wifiAp)
    builder.skipValidation()
    return builder.build()
}

/**
 * The order is significant. A config with only the NONE bit and a non-empty array of all-null WEP
 * keys is caught as open first, even though isWepNetwork alone would call it WEP. A config with
 * both the WPA_EAP and SUITE_B_192 bits is reported as EAP.
 */
fun getConfigSecurityType(wifiConfig: WifiConfiguration): String {
    return when {
        isOpenNetwork(wifiConfig) -> NoneSecurityType.name
        isWepNetwork(wifiConfig) -> WepSecurityType.name
        // A PSK config that allows the RSN protocol is reported as WPA2, and otherwise as WPA.
        isWpaPskNetwork(wifiConfig) -> if (isRsnProtocol(wifiConfig))
            Wpa2SecurityType.name
        else
            WpaSecurityType.name
        isEapKeyManagement(wifiConfig) -> EapSecurityType.name
        isSuiteB192Network(wifiConfig) -> EapSuiteBSecurityType.name
        isSaeNetwork(wifiConfig) -> SaeSecurityType.name
        isOweNetwork(wifiConfig) -> OweSecurityType.name
        else -> NoneSecurityType.name
    }
}

/**
 * Checks only the array length, not whether its entries are null.
 */
private fun hasWepKeys(ss: Array<String?>?): Boolean {
    return ss != null && ss.isNotEmpty()
}

private fun isEapKeyManagement(configuration: WifiConfiguration): Boolean {
    return (configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_EAP]
            || configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.IEEE8021X])
}

/**
 * Below API 29 this returns false, so such configs fall through to later checks or to the none
 * type.
 */
private fun isSuiteB192Network(configuration: WifiConfiguration): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.SUITE_B_192]
    else false
}

/**
 * The key-management bits are counted. For example, a cardinality of 1 counts as open only when
 * that single bit is NONE. A count of 2, such as NONE plus WPA_PSK, is never open.
 */
private fun isOpenNetwork(configuration: WifiConfiguration): Boolean {
    val numOfCipher = configuration.allowedKeyManagement.cardinality()
    @Suppress("DEPRECATION")
    val hasNoKeyManagement = numOfCipher == 0 ||
            (numOfCipher == 1 &&
                    configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
    // An open network also needs every WEP key slot to be empty or null; otherwise it is treated
    // as WEP.
    @Suppress("DEPRECATION")
    val notHasWepKeys = configuration.wepKeys == null || configuration.wepKeys.all{it==null}
    return hasNoKeyManagement && notHasWepKeys
}

/**
 * Below API 29 this returns false.
 */
private fun isOweNetwork(configuration: WifiConfiguration): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.OWE]
    else false
}

private fun isWpaPskNetwork(configuration: WifiConfiguration): Boolean {
    return configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK]
}

/**
 * Below API 29 this returns false.
 */
private fun isSaeNetwork(configuration: WifiConfiguration): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.SAE]
    else false
}

private fun isRsnProtocol(configuration: WifiConfiguration): Boolean {
    return configuration.allowedProtocols[WifiConfiguration.Protocol.RSN]
}

private fun isWepNetwork(configuration: WifiConfiguration): Boolean {
    return (configuration.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE]
            && hasWepKeys(configuration.wepKeys))
}

/**
 * Check if the ScanResult capabilities contain the EAP security type name.
 *
 * @param result ScanResult
 * @return true if the capabilities contain it, false otherwise
 */
private fun isWpa2Scan(result: ScanResult): Boolean {
    return result.capabilities.contains(EapSecurityType.name)
}

/**
 * Check if the ScanResult is for a wep network
 *
 * @param result ScanResult
 * @return true if ScanResult is wep, false otherwise
 */
private fun isWepScan(result: ScanResult): Boolean {
    return result.capabilities.contains(WepSecurityType.name)
}

/**
 * Check if the ScanResult capabilities contain the WPA2 security type name.
 *
 * @param result ScanResult
 * @return true if the capabilities contain it, false otherwise
 */
private fun isWpaScan(result: ScanResult): Boolean {
    return result.capabilities.contains(Wpa2SecurityType.name)
}

private fun isWpa3Scan(result: ScanResult): Boolean {
    return result.capabilities.contains(WpaSecurityType.name)
}

/**
 * Any method code not listed, including the no-method value, maps to "NONE". UNAUTH_TLS uses the
 * label "WFA-UNAUTH-TLS" rather than its constant name.
 */
private fun getEapMethodName(method: Int): String {
    return when (method) {
        WifiEnterpriseConfig.Eap.PEAP -> "PEAP"
        WifiEnterpriseConfig.Eap.TLS -> "TLS"
        WifiEnterpriseConfig.Eap.TTLS -> "TTLS"
        WifiEnterpriseConfig.Eap.PWD -> "PWD"
        WifiEnterpriseConfig.Eap.SIM -> "SIM"
        WifiEnterpriseConfig.Eap.AKA -> "AKA"
        WifiEnterpriseConfig.Eap.AKA_PRIME -> "AKA_PRIME"
        WifiEnterpriseConfig.Eap.UNAUTH_TLS -> "WFA-UNAUTH-TLS"
        WifiEnterpriseConfig.Eap.WAPI_CERT -> "WAPI_CERT"
        else -> "NONE"
    }
}

/**
 * Phase-2 codes not listed map to "NONE".
 */
private fun getPhase2MethodName(method: Int): String {
    return when (method) {
        WifiEnterpriseConfig.Phase2.PAP -> "PAP"
        WifiEnterpriseConfig.Phase2.MSCHAP -> "MSCHAP"
        WifiEnterpriseConfig.Phase2.MSCHAPV2 -> "MSCHAPV2"
        WifiEnterpriseConfig.Phase2.GTC -> "GTC"
        WifiEnterpriseConfig.Phase2.SIM -> "SIM"
        WifiEnterpriseConfig.Phase2.AKA -> "AKA"
        WifiEnterpriseConfig.Phase2.AKA_PRIME -> "AKA_PRIME"
        else -> "NONE"
    }
}
