/*
 * Wraps a WifiAp record together with the Android WifiConfiguration, an optional
 * WifiEnterpriseConfig, a network id and a free-form state string. Callers get instances from the
 * nested WifiNetworkBuilder: they supply a WifiAp, or a subclass assigns `wifiNetwork`, then
 * optionally call skipValidation, setNetworkId or setState, and finally build(). build() first
 * validates the AP by its security type name, then builds an enterprise config for EAP networks,
 * and only then assembles the WifiConfiguration, which consumes that enterprise config. The
 * companion holds the log tag and the quote-stripping helper that the SSID getter uses.
 */
package io.selvarex.commons.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.text.TextUtils
import app.logging2.Logger
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.exception2.MessageException
import io.selvarex.commons.exception2.SetupException
import io.selvarex.commons.wifi.builder.WifiConfigurationBuilder
import io.selvarex.commons.wifi.security.AkaEapMethod
import io.selvarex.commons.wifi.security.AkaPrimeEapMethod
import io.selvarex.commons.wifi.security.EapSecurityType
import io.selvarex.commons.wifi.security.NoneSecurityType
import io.selvarex.commons.wifi.security.PeapEapMethod
import io.selvarex.commons.wifi.security.PwdEapMethod
import io.selvarex.commons.wifi.security.SimEapMethod
import io.selvarex.commons.wifi.security.TlsEapMethod
import io.selvarex.commons.wifi.security.TtlsEapMethod
import io.selvarex.commons.wifi.security.Wpa2SecurityType
import io.selvarex.commons.wifi.security.WepSecurityType
import io.selvarex.commons.wifi.security.WpaSecurityType

/**
 * The constructor is private, so new instances come only from the nested builder, through its
 * WifiAp constructor or createEmptyNetwork.
 */
class WifiNetwork2 private constructor(val wifiAp: WifiAp) {

    /**
     * Stays null until build() runs buildWifiConfiguration.
     */
    var wifiConfiguration: WifiConfiguration? = null

    /**
     * Set only for the EAP security type. It stays null for every other type and for an
     * unrecognised EAP method, and it is passed as-is to WifiConfigurationBuilder.
     */
    private var enterpriseConfig: WifiEnterpriseConfig? = null

    /**
     * Starts as INVALID_NETWORK_ID, so hasNetworkId() is false until setNetworkId or a caller
     * assigns a real id.
     */
    var networkId = WifiConfiguration.INVALID_NETWORK_ID

    private var state: String? = null

    fun getAnonymousIdentity() = wifiAp.anonymousIdentity

    fun getDomain() = wifiAp.domain

    fun isHidden() = wifiAp.hidden

    fun getEapMethod() = wifiAp.wifiEapMethod

    fun getIdentity() = wifiAp.identity

    /**
     * Strips one surrounding pair of double quotes. For example, "\"Home\"" becomes Home, and an
     * SSID without quotes is returned unchanged.
     */
    fun getUnquotedSsid(): String? {
        return unquote(wifiAp.wifiSsid)
    }

    fun getPassword() = wifiAp.wifiPassword

    fun getPhase2Auth() = wifiAp.wifiPhase2Auth

    fun getSecurityType() = wifiAp.wifiSecurityType

    fun getSignalStrength() = wifiAp.signalStrength

    fun getRawSsid() = wifiAp.wifiSsid

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one makes this false.
     */
    fun hasSsid() = !TextUtils.isEmpty(wifiAp.wifiSsid)

    fun hasNetworkId(): Boolean {
        return networkId != WifiConfiguration.INVALID_NETWORK_ID
    }

    fun getState(): String? {
        return state
    }

    fun setState(state: String?) {
        this.state = state
    }

    /**
     * Equality looks only at the raw SSID, so a quoted and an unquoted form of the same name are
     * not equal. A null SSID makes the result false, even against the same instance.
     */
    override fun equals(that: Any?): Boolean {
        return (that != null
                && that is WifiNetwork2
                && wifiAp.wifiSsid?.equals(that.wifiAp.wifiSsid) == true)
    }

    override fun toString(): String {
        return "$networkId | ${getUnquotedSsid()} | $state | ${wifiAp.wifiSecurityType}"
    }

    open class WifiNetworkBuilder {
        /**
         * Protected so subclasses can assign it. build() depends on it being set before it is
         * called.
         */
        protected lateinit var wifiNetwork: WifiNetwork2
        /**
         * When true, build() skips the security-type validation, but configurations are still
         * built.
         */
        private var skipValidation = false

        constructor(wifiAp: WifiAp) : this() {
            wifiNetwork = WifiNetwork2(wifiAp)
        }

        /**
         * Creates a builder without a WiFiNetwork; `wifiNetwork` has to be set before build() is called.
         **/
        constructor()

        /**
         * Once all parameters are set correctly, build() is used to create a final WifiNetwork object.
         *
         * build() also populates `wifiConfiguration` and `enterpriseConfig` when necessary based on wif security
         * type
         *
         * @throws SetupException ~ If wifiNetwork is not set
         *
         * @throws MessageException ~ If WiFiAp is not a valid wifi ap
         */
        fun build(): WifiNetwork2 {
            Logger.debug(TAG, "build: Building WiFiNetwork object for wifi ap: ${wifiNetwork.wifiAp}")
            // Validation runs before any configuration is built, so an AP that fails the check
            // never gets a WifiConfiguration or enterprise config.
            initPreBuildChecks()
            buildConfigurations()
            return wifiNetwork
        }

        /**
         * Does not touch the builder's own wifiNetwork. It returns a network around a default
         * WifiAp without validation or configuration.
         */
        fun createEmptyNetwork(): WifiNetwork2 {
            return WifiNetwork2(WifiAp())
        }

        fun skipValidation(): WifiNetworkBuilder {
            skipValidation = true
            return this
        }

        /**
         * If wifiNetwork is not yet set, the id is dropped with only a debug log, and the builder
         * is still returned so the chain continues.
         */
        fun setNetworkId(id: Int): WifiNetworkBuilder {
            if (this::wifiNetwork.isInitialized) {
                wifiNetwork.networkId = id
            } else {
                Logger.debug(TAG, "setNetworkId: Failed to set network id. " +
                        "Reason: wifiNetwork is not initialized.")
            }
            return this
        }

        /**
         * Like setNetworkId, this silently does nothing beyond logging when no network has been
         * set.
         */
        fun setState(state: String): WifiNetworkBuilder {
            if (this::wifiNetwork.isInitialized) {
                wifiNetwork.setState(state)
            } else {
                Logger.debug(TAG, "setState: Failed to set state. " +
                        "Reason: wifiNetwork is not initialized.")
            }
            return this
        }

        /**
         * Ensures Current WiFiAp is not Null and is Valid
         *
         * @throws SetupException ~ If WiFiAp is not set (that is, not initialized)
         *
         * @throws MessageException ~ If WiFiAp is not a valid wifi ap
         */
        private fun initPreBuildChecks() {
            try {
                Logger.debug(TAG, "${::initPreBuildChecks.name}: Initiating pre-build check(s)...")


                // This explicit check produces a SetupException with guidance instead of the error
                // that lateinit access would raise.
                if (!this::wifiNetwork.isInitialized) {
                    throw SetupException("WiFiNetwork object is not instantiated." +
                            " Please either use the WiFiNetworkBuilder(wifiAp) constructor or WiFiNetworkUpdater.")
                }

                if (skipValidation) {
                    Logger.debug(TAG, "${::initPreBuildChecks.name}: " +
                            "Skipping wifi ap validation")
                } else {
                    val securityType = wifiNetwork.getSecurityType()

                    // A false result aborts build() with a MessageException, so the caller
                    // receives no network.
                    if (isWifiApValid(securityType, wifiNetwork.wifiAp).not()) {
                        Logger.debug(TAG, "${::initPreBuildChecks.name}: " +
                                "Invalid WiFi Ap: ${wifiNetwork.wifiAp}")
                        throw MessageException("Invalid WiFi AP Provided")
                    } else {
                        Logger.debug(TAG, "${::initPreBuildChecks.name}: WiFi Ap is valid.")
                    }
                }
            } catch (e: Exception) {
                throw e
            }
        }

        private fun isWifiApValid(securityType: String?, wifiAp: WifiAp): Boolean {
            // The dispatch compares the string against each security object's name. A null or
            // unlisted type falls to the else branch and fails validation.
            return when (securityType) {
                NoneSecurityType.name -> NoneSecurityType.isWifiApValid(wifiAp)

                WepSecurityType.name -> WepSecurityType.hasRequiredFields(wifiAp)

                WpaSecurityType.name -> WpaSecurityType.hasRequiredFields(wifiAp)

                Wpa2SecurityType.name -> Wpa2SecurityType.hasRequiredFields(wifiAp)

                EapSecurityType.name -> EapSecurityType.isWifiApValid(wifiAp)

                else -> {
                    Logger.debug(TAG, "isWiFiApValid: No validator present for security type: $securityType")
                    false
                }
            }
        }

        /**
         * Performs following operations:
         * - Builds WifiEnterpriseConfig based on EAP Method
         * - Builds and Stores current WifiConfiguration in `wifiConfiguration`
         */
        private fun buildConfigurations() {
            Logger.debug(TAG, "buildConfigurations: Building configuration(s) for the wifi network...")

            val securityType = wifiNetwork.getSecurityType()

            // Only the EAP type gets an enterprise config. This must happen before
            // buildWifiConfiguration, which reads wifiNetwork.enterpriseConfig.
            if (securityType == EapSecurityType.name) {
                buildEnterpriseConfig(wifiNetwork.getEapMethod(), wifiNetwork.wifiAp)
            }

            buildWifiConfiguration()
        }

        /**
         * Builds EnterpriseConfig using the EapMethod Type; unknown methods get a null config
         */
        private fun buildEnterpriseConfig(eapMethod: String?, wifiAp: WifiAp) {
            Logger.debug(TAG, "buildAndSetEnterpriseConfig: " +
                    "Building enterprise config for eapMethod: $eapMethod")

            // A null EAP method matches no branch, so it yields a null config the same way an
            // unknown name does.
            wifiNetwork.enterpriseConfig = when (eapMethod) {
                PeapEapMethod.name -> PeapEapMethod.buildEnterpriseConfig(wifiAp)

                TlsEapMethod.name -> TlsEapMethod.buildEnterpriseConfig(wifiAp)

                TtlsEapMethod.name -> TtlsEapMethod.buildEnterpriseConfig(wifiAp)

                PwdEapMethod.name -> PwdEapMethod.buildEnterpriseConfig(wifiAp)

                SimEapMethod.name -> SimEapMethod.buildEnterpriseConfig(wifiAp)

                AkaEapMethod.name -> AkaEapMethod.buildEnterpriseConfig(wifiAp)

                AkaPrimeEapMethod.name -> AkaPrimeEapMethod.buildEnterpriseConfig(wifiAp)

                else -> {
                    Logger.debug(TAG, "No logic present " +
                            "for setting config for eap method: $eapMethod. Assigning 'null' value.")
                    null
                }
            }
        }


        /**
         * Builds and stores current WifiConfiguration in `wifiConfiguration`
         */
        private fun buildWifiConfiguration() {
            Logger.debug(TAG, "buildAndSetWifiConfiguration: " +
                    "Building and Setting WifiConfiguration for WiFiAp: ${wifiNetwork.wifiAp}")

            // The SSID is handed over in unquoted form. The security type, password and enterprise
            // config are all given to the builder so it can choose how to fill the security
            // fields.
            val wifiConfigurationBuilder = WifiConfigurationBuilder().apply {
                setSsid(wifiNetwork.getUnquotedSsid())
                setHidden(wifiNetwork.isHidden())

                populateSecurityConfiguration(
                        wifiNetwork.getSecurityType(),
                        wifiNetwork.getPassword(),
                        wifiNetwork.enterpriseConfig
                )
            }
            wifiNetwork.wifiConfiguration = wifiConfigurationBuilder.build()

            // The result is logged only when the builder returned a non-null configuration.
            wifiNetwork.wifiConfiguration?.apply {
                Logger.debug(TAG, "buildAndSetWifiConfiguration: " +
                        "wifiConfiguration => " +
                        "[ ssid = $SSID, hidden = $hiddenSSID ]")
            }
        }
    }

    companion object WifiNetworkCompanion {
        private const val TAG = "WiFiNetworkBuilder"

        /**
         * Unquotes the string
         *
         * @param string the string to unquote
         * @return the unquoted string, or null if string is null.
         */
        @JvmStatic
        fun unquote(string: String?): String? {
            // Both ends must carry a quote. For example, "\"Cafe\"" becomes Cafe, while "\"Cafe"
            // is returned unchanged.
            return string?.let {
                    if (string.startsWith("\"") && string.endsWith("\""))  {
                        string.substring(1, string.length - 1)
                    } else {
                        string
                    }
                }
            }
        }
    }
