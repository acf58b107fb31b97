/*
 * Reads and writes the IP and security settings of the eth0 Ethernet interface through
 * EthernetConfigService, and reads the current addressing of eth0 or wlan0. Each setter builds an
 * EthernetConfig with the library builders, passes it to setConfig for eth0, and reports any
 * exception as false. getStaticIpInfo first requires a reachable cloud and then a DHCP check from
 * isDhcpEnabled. It then fills a StaticIpInfo from the Ethernet service for eth0, from WifiManager
 * DhcpInfo for wlan0 on API M through R, or from ConnectivityManager link properties above R. The
 * private helpers share only the interface name constants and the log tag.
 */
package com.ralrilin.elrarex.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.text.format.Formatter
import com.ralrilin.security2.SecurityAnalysis
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings
import com.ralrilin.elrarex.models.wifi_models.StaticIpInfo
import app.logging2.Logger
import esper.service.base.ServiceException
import net.talneren.EthernetConfig
import net.talneren.EthernetConfigService
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.ByteBuffer
import java.util.regex.Pattern

class EthernetUtils {
    companion object {
        private const val TAG = "EthernetUtils"
        private const val ERROR_TAG = TAG
        private const val ETH0 = "eth0"
        private const val WLAN0 = "wlan0"

        /**
         * Set ethernet static ip boolean.
         *
         * @param context      the context
         * @param staticIpInfo the static ip info
         * @return the boolean
         */
        @JvmStatic
        fun setEthernetStaticIp(context: Context, staticIpInfo: StaticIpInfo): Boolean {
            Logger.debug(TAG, "setEthernetStaticIP: static IP to set = $staticIpInfo")

            try {
                val staticHostConfig: EthernetConfig.StaticHostConfig
                var ethernetConfig: EthernetConfig? = null

                // networkDhcpState is a nullable Boolean; only an explicit true selects DHCP, and
                // null is grouped with false below.
                when (staticIpInfo.networkDhcpState) {
                    true -> {
                        Logger.debug(TAG, "setEthernetStaticIP: dhcp state is true")

                        val ethernetConfigBuilder = EthernetConfig.EthernetConfigBuilder()
                        ethernetConfigBuilder.useDhcp()
                        ethernetConfig = ethernetConfigBuilder.build()
                    }

                    false, null -> {
                        val staticConfigBuilder = EthernetConfig.StaticHostConfig.StaticHostConfigBuilder()

                        val dnsServers = ArrayList<String>()
                        // TextUtils.isEmpty is true for both null and "", so only non-blank DNS
                        // entries are collected, primary first.
                        if (!TextUtils.isEmpty(staticIpInfo.networkPrimaryDns)) {
                            dnsServers.add(staticIpInfo.networkPrimaryDns!!)
                        }

                        if (!TextUtils.isEmpty(staticIpInfo.networkSecondaryDns)) {
                            dnsServers.add(staticIpInfo.networkSecondaryDns!!)
                        }

                        // A static config needs at least one DNS server and a non-null
                        // networkSubnetMask; IP and gateway are not checked here and are passed to
                        // the builder as they are.
                        if (dnsServers.isEmpty() || staticIpInfo.networkSubnetMask == null) {
                            Logger.error(TAG, "setEthernetStaticIP: prerequisites not available")
                        } else {
                            staticConfigBuilder.setIpAddress(staticIpInfo.networkStaticIp)
                            staticConfigBuilder.setGatewayAddress(staticIpInfo.networkGateway)
                            staticConfigBuilder.setPrefixLength(staticIpInfo.networkSubnetMask!!)
                            staticConfigBuilder.setDnsServers(dnsServers)

                            staticHostConfig = staticConfigBuilder.build()

                            val ethernetConfigBuilder = EthernetConfig.EthernetConfigBuilder()
                            ethernetConfigBuilder.useStaticHostConfig(staticHostConfig)
                            ethernetConfig = ethernetConfigBuilder.build()
                        }
                    }
                }

                // ethernetConfig stays null only when the static prerequisites above failed, so no
                // config is sent to the service in that case.
                if (ethernetConfig == null) {
                    Logger.debug(TAG, "setEthernetStaticIP: ethernet builder not built")
                    return false
                }

                val ethernetService = EthernetConfigService.getInstance(context)
                // Any exception from getInstance or setConfig is caught below and turned into
                // false; true only means setConfig returned without throwing.
                ethernetService.setConfig(ETH0, ethernetConfig)
            } catch (e: Exception) {
                Logger.errorWithThrowable(ERROR_TAG, "setEthernetStaticIP: Error in setting Static IP for Ethernet " +
                        "| Error => ", e)
                return false
            }

            return true
        }

        /**
         * Configure ethernet certificate boolean.
         *
         * @param context          the context
         * @param ethernetSettings the ethernet settings
         * @return the boolean
         */
        @JvmStatic
        fun configureEthernetCertificate(context: Context, ethernetSettings: EthernetSettings): Boolean {
            Logger.debug(TAG, "configureEthernetCertificate: ethernet settings = $ethernetSettings")

            try {
                val ethernetConfigBuilder = EthernetConfig.EthernetConfigBuilder()
                // The comparison is exact and case-sensitive, so a null, blank or "eap_tls" mode
                // falls back to open security.
                if ("EAP_TLS" != ethernetSettings.ethernet_auth_mode) {
                    ethernetConfigBuilder.useOpenSecurity()
                } else {
                    val securityConfigBuilder = EthernetConfig.SecurityConfig.SecurityConfigBuilder()
                    securityConfigBuilder.setEapMethod(EthernetConfig.SecurityConfig.EapMethod.EAP_TLS)

                    // These setters receive the certificate aliases and identity strings from the
                    // settings, not certificate contents.
                    securityConfigBuilder.setEapCaCert(ethernetSettings.ethernet_ca_cert_alias)
                    securityConfigBuilder.setEapIdentity(ethernetSettings.ethernet_eap_identity)
                    securityConfigBuilder.setEapClientCert(ethernetSettings.ethernet_client_cert_alias)

                    ethernetConfigBuilder.setSecurityConfig(securityConfigBuilder.build())
                }

                val ethernetService = EthernetConfigService.getInstance(context)
                // The config sent here carries only the security choice; no DHCP or static host
                // setting is put on this builder.
                ethernetService.setConfig(ETH0, ethernetConfigBuilder.build())
            } catch (e: Exception) {
                Logger.errorWithThrowable(ERROR_TAG, "configureEthernetCertificate: error configuring", e)
                return false
            }

            return true
        }

        /**
         * Gets static ip info.
         *
         * @param context the context
         * @return the static ip info
         */
        @JvmStatic
        fun getStaticIpInfo(context: Context, interfaceName: String): StaticIpInfo? {
            // Returns null when the cloud cannot be reached, so a null result can mean an
            // unreachable cloud, a failed DHCP query, an unsupported interface or a failed
            // platform lookup.
            val pingCloudSuccess = SecurityAnalysis.getInstance().isCloudReachable(context)

            if (!pingCloudSuccess) {
                Logger.debug(TAG, "getStaticIpInfo: not able to ping northwind cloud")
                return null
            }

            // Only ServiceException is caught and turned into null; any other exception from
            // isDhcpEnabled propagates to the caller.
            val isDhcpEnabled: Boolean = try {
                isDhcpEnabled(context, interfaceName)
            } catch (e: ServiceException) {
                Logger.errorWithThrowable(TAG, "getStaticIpInfo: isDhcpEnabled", e)
                return null
            }

            Logger.debug(TAG, "getStaticIpInfo: isDhcpEnabled value = $isDhcpEnabled")

            var staticIpInfo: StaticIpInfo? = null

            // Interface names other than eth0 and wlan0, and wlan0 below API M, match no branch
            // and leave the result null.
            when {
                ETH0 == interfaceName -> {
                    if (isDhcpEnabled) {
                        // With DHCP only the interface name and the flag are filled; the address
                        // fields are left to StaticIpInfo defaults.
                        staticIpInfo = StaticIpInfo(interfaceName, true)
                    } else {
                        val ethernetService = EthernetConfigService.getInstance(context)
                        val ethernetConfig: EthernetConfig = ethernetService.getConfig(interfaceName)
                        val staticHostConfig: EthernetConfig.StaticHostConfig = ethernetConfig.staticHostConfig
                        // Missing DNS entries become "" rather than null, and servers beyond the
                        // second are ignored.
                        val sizeOfDnsServers = staticHostConfig.dnsServers.size
                        staticIpInfo = StaticIpInfo(interfaceName,
                            isDhcpEnabled,
                            staticHostConfig.ipAddress,
                            staticHostConfig.gatewayAddress,
                            if (sizeOfDnsServers > 0) staticHostConfig.dnsServers[0] else "",
                            staticHostConfig.prefixLength,
                            if (sizeOfDnsServers > 1) staticHostConfig.dnsServers[1] else "")
                    }
                }

                WLAN0 == interfaceName && Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.R -> {
                    // The helper always sets networkDhcpState to false, so apply overwrites it
                    // with the value measured above.
                    staticIpInfo = getStaticIpInfoBelowOrEqualToAndroidR(context)?.apply { networkDhcpState = isDhcpEnabled }
                }

                WLAN0 == interfaceName && Build.VERSION.SDK_INT > Build.VERSION_CODES.R -> {
                    staticIpInfo = getStaticIpInfoAboveAndroidR(context)?.apply { networkDhcpState = isDhcpEnabled }
                }
            }

            return staticIpInfo
        }

        /**
         * Builds wlan0 addressing from the Wi-Fi DHCP lease and looks up the prefix length from
         * the matching network interface.
         */
        private fun getStaticIpInfoBelowOrEqualToAndroidR(context: Context): StaticIpInfo? {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dhcpInfo: DhcpInfo? = wifiManager.dhcpInfo
            if (dhcpInfo == null) {
                Logger.debug(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: DHCPInfo from WifiManager value is null")
                return null
            }
            val staticIpInfo = StaticIpInfo()

            staticIpInfo.networkDhcpState = false
            staticIpInfo.networkInterface = WLAN0
            staticIpInfo.networkGateway = Formatter.formatIpAddress(dhcpInfo.gateway)
            staticIpInfo.networkStaticIp = Formatter.formatIpAddress(dhcpInfo.ipAddress)
            staticIpInfo.networkPrimaryDns = Formatter.formatIpAddress(dhcpInfo.dns1)
            Logger.debug(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: DNS 1 int value = ${dhcpInfo.dns1}")
            Logger.debug(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: DNS 2 int value = ${dhcpInfo.dns2}")
            staticIpInfo.networkSecondaryDns = Formatter.formatIpAddress(dhcpInfo.dns2)

            // -1 stays in place when no interface address equals the Wi-Fi address, and is then
            // stored as the subnet prefix.
            var subnetValue: Short = -1

            try {
                val byteArrayLength = 4
                ByteBuffer.allocate(byteArrayLength).putInt(dhcpInfo.ipAddress)

                // A dotted literal is parsed without a name lookup; UnknownHostException and
                // SocketException both derive from IOException and are handled by the catch below.
                val inetAddress: InetAddress = InetAddress.getByName(staticIpInfo.networkStaticIp)
                val networkInterface: NetworkInterface = NetworkInterface.getByInetAddress(inetAddress) ?: run {
                    Logger.error(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: no interface owns the address")
                    return null
                }

                // The prefix length of the interface address matching the Wi-Fi address is used
                for (interfaceAddress in networkInterface.interfaceAddresses) {
                    if (interfaceAddress.address == inetAddress) subnetValue = interfaceAddress.networkPrefixLength
                }

                Logger.debug(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: Subnet Prefix value obtained = $subnetValue")

                staticIpInfo.networkSubnetMask = subnetValue.toInt()
            } catch (e: IOException) {
                Logger.error(TAG, "getCurrentStaticIpInfoBelowOrEqualToAndroidR: ${e.message}")
                return null
            }

            return staticIpInfo
        }

        @SuppressLint("PrivateApi")
        private fun getStaticIpInfoAboveAndroidR(context: Context): StaticIpInfo? {
            Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: called")

            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork

            if (activeNetwork == null) {
                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: unable to fetch active network")
                return null
            } else {
                val linkProperties = connectivityManager.getLinkProperties(activeNetwork)

                val strInterface = linkProperties?.interfaceName

                if (TextUtils.isEmpty(strInterface)) {
                    Logger.error(TAG, "getCurrentStaticIpInfoAboveAndroidR: interface is not available")
                    return null
                }
                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: interface = $strInterface")

                if (WLAN0 != strInterface) {
                    Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: active network is not $WLAN0")
                    return null
                }

                // At least one DNS server is required; without it the method returns null instead
                // of a partial result.
                if (linkProperties?.dnsServers == null || linkProperties.dnsServers.isEmpty()) {
                    Logger.error(TAG, "getCurrentStaticIpInfoAboveAndroidR: unable to fetch DNS servers")
                    return null
                }

                val primaryDns = linkProperties.dnsServers?.get(0)?.hostAddress
                // The secondary DNS is taken only when there are exactly two servers, so a list of
                // three leaves it null.
                val secondaryDns = if (linkProperties.dnsServers != null && linkProperties.dnsServers.size == 2)
                    linkProperties.dnsServers?.get(1)?.hostAddress else null

                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: dns1 = $primaryDns, dns2 = $secondaryDns")

                val linkAddresses = linkProperties.linkAddresses ?: run {
                    Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: linkAddress is null")
                    return null
                }

                // InetAddress.toString gives "host/literal", and here the leading slash is
                // stripped before the IPv4 check; IPv6 addresses fail the pattern, so the last
                // IPv4 link address is chosen.
                val linkAddress = linkAddresses.findLast { linkAddress ->
                    val linkAddressString: String = (linkAddress?.address?.toString() ?: "").run {
                        return@run if (startsWith("/")) substring(1)
                        else this
                    }

                    return@findLast isValidIpAddress(linkAddressString)
                }

                // If no IPv4 link address was found, both ipv4 and prefixLength stay null and are
                // stored as such.
                var ipv4: String? = linkAddress?.address?.toString()
                ipv4 = ipv4?.removePrefix("/")
                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: ipv4 = $ipv4")

                val prefixLength = linkAddress?.prefixLength
                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: prefix length = $prefixLength")

                // Picks the last default route whose gateway is a dotted IPv4 address, skipping
                // IPv6 default routes.
                val defaultRouteInfo = linkProperties.routes.findLast { routeInfo ->
                    routeInfo.isDefaultRoute && isValidIpAddress(routeInfo.gateway?.hostAddress)
                }

                val defaultGateway = defaultRouteInfo?.gateway?.hostAddress
                Logger.debug(TAG, "getCurrentStaticIpInfoAboveAndroidR: routes gateway address = $defaultGateway")

                // false is a placeholder; getStaticIpInfo replaces the DHCP state after this
                // returns.
                val staticIpInfo = StaticIpInfo(strInterface,
                    false,
                    ipv4,
                    defaultGateway,
                    primaryDns,
                    prefixLength,
                    secondaryDns)

                return staticIpInfo
            }
        }

        private fun isValidIpAddress(strIpAddress: String?): Boolean {
            if (TextUtils.isEmpty(strIpAddress)) {
                Logger.error(TAG, "isValidIPAddress: unable to fetch IP from link address")
                return false
            }

            // Each octet allows one or two digits, three digits starting with 0 or 1, 200–249 or
            // 250–255, so every octet is at most 255.
            val pattern = Pattern.compile(
                "(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])"
                        + "\\."
                        + "(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])"
                        + "\\."
                        + "(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])"
                        + "\\."
                        + "(\\d{1,2}|(0|1)\\d{2}|2[0-4]\\d|25[0-5])")
            val matcher = pattern.matcher(strIpAddress!!)

            // matches() requires the whole string to fit the pattern, so trailing text such as
            // "/24" fails.
            return matcher.matches()
        }

        /**
         * Is dhcp enabled for either eth or wlan based on input param.
         *
         * @param interfaceName String
         *
         * @return true
         *      If dhcp is enabled for the interface
         * @return false
         *      Otherwise
         */
        private fun isDhcpEnabled(context: Context, interfaceName: String): Boolean {
            // Only eth0 asks the Ethernet service; any other name, wlan0 included, is judged from
            // Wi-Fi or the active network.
            val dhcpEnabled: Boolean = when {
                ETH0 == interfaceName -> {
                    val ethernetService = EthernetConfigService.getInstance(context)
                    val ethernetConfig = ethernetService.getConfig(ETH0)
                    // True only when the stored eth0 mode is DHCP; a static configuration gives
                    // false.
                    EthernetConfig.HostConfigurationMode.DHCP == ethernetConfig.hostConfigurationMode
                }
                // Below API R the Wi-Fi lease is used, while getStaticIpInfo reads wlan0 addresses
                // from DhcpInfo up to and including R.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val dhcpInfo = wifiManager.dhcpInfo
                    Logger.debug(TAG, "isDhcpEnabled: dhcpInfo = $dhcpInfo")
                    // A nonzero DHCP server address means the current Wi-Fi address was leased
                    // from a DHCP server.
                    dhcpInfo.serverAddress != 0
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    val systemService = context.applicationContext.getSystemService(
                        Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // The active network may be any transport, not only wlan0; a null link
                    // property result gives false.
                    val linkProperties = systemService.getLinkProperties(systemService.activeNetwork)
                    val dhcpServerAddress = linkProperties?.dhcpServerAddress
                    Logger.debug(TAG, "isDhcpEnabled: dhcpServer address = $dhcpServerAddress")
                    dhcpServerAddress != null
                }
                else -> true
            }

            Logger.debug(TAG, "isDhcpEnabled: dhcpEnabled = $dhcpEnabled")
            return dhcpEnabled
        }
    }
}
