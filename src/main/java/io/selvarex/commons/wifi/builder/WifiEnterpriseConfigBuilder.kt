/*
 * Builds one platform WifiEnterpriseConfig for EAP networks by turning method names given as
 * strings into the platform's Eap and Phase2 constants, and by copying identity, password and
 * domain values across. Where a constant or field is gated on an API level, the code checks
 * Build.VERSION.SDK_INT first. On older devices it logs and then either falls back to NONE or
 * skips the field. Each setter mutates the shared enterpriseConfig and returns the builder, and
 * build hands back that same instance.
 */
package io.selvarex.commons.wifi.builder

import android.net.wifi.WifiEnterpriseConfig
import android.os.Build
import app.logging2.Logger

class WifiEnterpriseConfigBuilder {

    /**
     * Created when the builder is constructed, so each builder starts from a freshly constructed
     * platform config, and build returns this object rather than a copy.
     */
    private var enterpriseConfig: WifiEnterpriseConfig = WifiEnterpriseConfig()

    /**
     * Matching is exact and case-sensitive. "peap" is not "PEAP", so it lands in the else branch
     * and the method is set to NONE. A null name leaves the current method untouched rather than
     * resetting it.
     */
    fun setEapMethod(eapMethod: String?): WifiEnterpriseConfigBuilder {
        if (eapMethod == null) {
            Logger.debug(TAG, "Eap Method is null.")
        } else {
            enterpriseConfig.eapMethod = when (eapMethod) {
                "PEAP" -> WifiEnterpriseConfig.Eap.PEAP
                "TLS" -> WifiEnterpriseConfig.Eap.TLS
                "TTLS" -> WifiEnterpriseConfig.Eap.TTLS
                "PWD" -> WifiEnterpriseConfig.Eap.PWD
                "SIM" -> {
                    // All gated names follow one rule: below the API level named in each log
                    // message, the method becomes NONE and a debug line is written. The levels are
                    // 21 for SIM and AKA, 23 for AKA_PRIME, 24 for WFA-UNAUTH-TLS and 30 for
                    // WAPI_CERT. For example, "AKA_PRIME" on an API 22 device ends as NONE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WifiEnterpriseConfig.Eap.SIM
                    } else {
                        Logger.debug(
                            TAG,
                            "Eap Method '$eapMethod' is not supported below Android Lollipop (API Level 21)"
                        )
                        WifiEnterpriseConfig.Eap.NONE
                    }
                }
                "AKA" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        WifiEnterpriseConfig.Eap.AKA
                    } else {
                        Logger.debug(
                            TAG,
                            "Eap Method '$eapMethod' is not supported below Android Lollipop (API Level 21)"
                        )
                        WifiEnterpriseConfig.Eap.NONE
                    }
                }
                "AKA_PRIME" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WifiEnterpriseConfig.Eap.AKA_PRIME
                    } else {
                        Logger.debug(
                            TAG,
                            "Eap Method '$eapMethod' is not supported below Android Marshmallow (API Level 23)"
                        )
                        WifiEnterpriseConfig.Eap.NONE
                    }
                }
                "WFA-UNAUTH-TLS" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        WifiEnterpriseConfig.Eap.UNAUTH_TLS
                    } else {
                        Logger.debug(
                            TAG,
                            "Eap Method '$eapMethod' is not supported below Android Nougat (API Level 24)"
                        )
                        WifiEnterpriseConfig.Eap.NONE
                    }
                }
                "WAPI_CERT" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        WifiEnterpriseConfig.Eap.WAPI_CERT
                    } else {
                        Logger.debug(
                            TAG,
                            "Eap Method '$eapMethod' is not supported below Android R (API Level 30)"
                        )
                        WifiEnterpriseConfig.Eap.NONE
                    }
                }
                "NONE" -> WifiEnterpriseConfig.Eap.NONE
                else -> {
                    // Any unlisted string, including an empty one, also yields NONE, so a
                    // misspelled method shows up only in the debug log.
                    Logger.debug(
                        TAG,
                        "Unknown Eap Method '$eapMethod' is provided. Setting Eap Method as NONE."
                    )
                    WifiEnterpriseConfig.Eap.NONE
                }
            }
        }
        return this
    }

    /**
     * Follows the same pattern as setEapMethod: names must match exactly, null leaves phase2Method
     * unchanged, and unknown names give NONE. SIM, AKA and AKA_PRIME all need API 26 (O) and
     * otherwise become NONE, so on an API 25 device "SIM" is stored as NONE.
     */
    fun setPhase2Method(phase2Method: String?): WifiEnterpriseConfigBuilder {
        if (phase2Method == null) {
            Logger.debug(TAG, "Phase2Auth Method is null.")
        } else {
            enterpriseConfig.phase2Method = when (phase2Method) {
                "NONE" -> WifiEnterpriseConfig.Phase2.NONE
                "PAP" -> WifiEnterpriseConfig.Phase2.PAP
                "MSCHAP" -> WifiEnterpriseConfig.Phase2.MSCHAP
                "MSCHAPV2" -> WifiEnterpriseConfig.Phase2.MSCHAPV2
                "GTC" -> WifiEnterpriseConfig.Phase2.GTC
                "SIM" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WifiEnterpriseConfig.Phase2.SIM
                    } else {
                        Logger.debug(
                            TAG,
                            "Phase2Auth Method '$phase2Method' is not supported below Android O (API Level 26)"
                        )
                        WifiEnterpriseConfig.Phase2.NONE
                    }
                }
                "AKA" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WifiEnterpriseConfig.Phase2.AKA
                    } else {
                        Logger.debug(
                            TAG,
                            "Phase2Auth Method '$phase2Method' is not supported below Android O (API Level 26)"
                        )
                        WifiEnterpriseConfig.Phase2.NONE
                    }
                }
                "AKA_PRIME" -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WifiEnterpriseConfig.Phase2.AKA_PRIME
                    } else {
                        Logger.debug(
                            TAG,
                            "Phase2Auth Method '$phase2Method' is not supported below Android O (API Level 26)"
                        )
                        WifiEnterpriseConfig.Phase2.NONE
                    }
                }
                else -> {
                    Logger.debug(
                        TAG,
                        "Unknown Phase2Auth Method '$phase2Method' is provided. Setting Phase2Auth Method as NONE."
                    )
                    WifiEnterpriseConfig.Phase2.NONE
                }
            }
        }
        return this
    }

    /**
     * This setter and the identity and password setters below pass the value, null included,
     * straight to the platform config. Unlike the method setters, they do no check and write no
     * log.
     */
    fun setAnonymousIdentity(anonymousIdentity: String?): WifiEnterpriseConfigBuilder {
        enterpriseConfig.anonymousIdentity = anonymousIdentity
        return this
    }

    fun setIdentity(identity: String?): WifiEnterpriseConfigBuilder {
        enterpriseConfig.identity = identity
        return this
    }

    fun setPassword(password: String?): WifiEnterpriseConfigBuilder {
        enterpriseConfig.password = password
        return this
    }

    /**
     * Below API 23 the domain suffix is dropped with only a debug log, so the config is built
     * without it and no error reaches the caller.
     */
    fun setDomainSuffixMatch(domainSuffixMatch: String?): WifiEnterpriseConfigBuilder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enterpriseConfig.domainSuffixMatch = domainSuffixMatch
        } else {
            Logger.debug(TAG, "To set 'domain' minimum Android API LEVEL 23 (Marshmallow) is required.")
        }
        return this
    }

    /**
     * Returns the held instance, not a copy, so setters called afterwards still change it.
     */
    fun build(): WifiEnterpriseConfig {
        return enterpriseConfig
    }

    companion object {
        private const val TAG = "WiFiEnterpriseConfigBuilder"
    }
}
