package telemetry.collectors.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.logging2.Logger
import app.telemetry.config.TelemetryConfig
import app.telemetry.congregator.DataCongregator
import io.esper.telemetry.init.TelemetryManager
import io.esper.telemetry.models.DeviceDataType
import io.esper.telemetry.models.NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO
import io.esper.telemetry.models.RawDeviceData
import io.selvarex.commons.SystemProperties
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * This Class Acts As Network Signal Strength and Link Info Congregator.
 * Includes Network Operator Name, Signal Strength, Data Network Type and Status,
 * IP Address And Wifi SSID Name, Etc.
 */
class NetworkInfoCollector : DataCongregator() {

    companion object {
        private const val TAG = "NetworkSignalStrengthAndLinkInfoCongregator"
        /**
         * Shared by all instances through the companion object.
         */
        private val lock = Object()
    }

    override fun getLock(): Any {
        return lock
    }

    /**
     * Method that Provides The Respective DNS Address From WifiManager
     *
     * @param context,       context to provide WifiManager Service
     * @param isPrimaryDNS , indicates Either Primary DNS Or Secondary DNS
     * @return IP Address as a String
     */
    private fun getDnsAddress(context: Context, isPrimaryDNS: Boolean): String {
        try {
            // Both DNS entries come from the Wi‑Fi DHCP info, whatever network is active.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val dhcpInfo = wifiManager.dhcpInfo
            if (isPrimaryDNS) {
                // Zero means the DHCP slot is empty. The primary falls back to dns2, so both
                // results can be the same address.
                return if (dhcpInfo.dns1 != 0) formatIpv4(dhcpInfo.dns1) else if (dhcpInfo.dns2 != 0) formatIpv4(
                    dhcpInfo.dns2
                ) else ""
            } else {
                return if (dhcpInfo.dns2 != 0) formatIpv4(dhcpInfo.dns2) else ""
            }
        } catch (exception: Exception) {
            Logger.errorWithThrowable(TAG, "getDNSAddress: ", exception)
        }
        return ""
    }

    /**
     * Method to Get the IP Address For Different Interfaces ipv4 / ipv6
     *
     * @param isIpv4 indicates Either ipv4 or ipv6
     * @return List of IpAddresses as a ArrayList<String>
     */
    private fun getLocalIpAddresses(isIpv4: Boolean): ArrayList<String> {
        val ipAddresses = ArrayList<String>()
        try {
            val enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (enumNetworkInterfaces.hasMoreElements()) {
                val networkInterface = enumNetworkInterfaces.nextElement()
                val enumInetAddress = networkInterface.inetAddresses
                while (enumInetAddress.hasMoreElements()) {
                    val inetAddress = enumInetAddress.nextElement()
                    if (isIpv4) {
                        if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                            // Uppercasing only changes IPv6 hex letters and zone names; dotted
                            // IPv4 text has none.
                            val address = inetAddress.hostAddress.toString().uppercase()
                            ipAddresses.add(address)
                        }
                    } else {
                        if (!inetAddress.isLoopbackAddress && inetAddress is Inet6Address) {
                            val address = inetAddress.hostAddress.toString().uppercase()
                            // Drop the zone index ("%interface") when the address carries one
                            val zoneIndex = address.indexOf('%')
                            // Keeps the text before '%', e.g. "FE80::1%WLAN0" becomes "FE80::1".
                            ipAddresses.add(if (zoneIndex >= 0) address.substring(0, zoneIndex) else address)
                        }
                    }
                }
            }
        } catch (exception: SocketException) {
            Logger.errorWithThrowable(TAG, "getLocalIpAddress: ", exception)
        }
        return ipAddresses
    }

    /**
     * Method to Fetch Mobile Data Network Type for Ex. 2g, 3g , 4g etc..
     *
     * @param context context to provide TelephonyManager Service
     * @return Network Type as a String
     */
    private fun getNetworkTypeName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var networkType: Int? = null
        try {
            // Without permission the type stays null and is reported as "Unknown".
            networkType = telephonyManager.networkType
        } catch (exception: SecurityException) {
            // Do Nothing
        }

        return when {
            networkType == null -> {
                "Unknown"
            }
            networkType == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkType == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                    || networkType == TelephonyManager.NETWORK_TYPE_IDEN -> {
                "2G"
            }
            networkType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                    || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || networkType == TelephonyManager.NETWORK_TYPE_HSPAP -> {
                "3G"
            }
            // Any type not listed, including newer ones, is reported as "Unknown".
            networkType == TelephonyManager.NETWORK_TYPE_LTE -> {
                "4G LTE"
            }
            else -> {
                "Unknown"
            }
        }
    }

    /**
     * Method to Convert an IPv4 address held in an integer (lowest byte first)
     * to its dotted string form, as delivered for the DNS addresses through DHCP.
     *
     * @param hex the 32-bit (4-byte) integer representation of the IP address.
     * @return a string representation of the IP
     */
    private fun formatIpv4(hex: Int): String {
        val octet1 = hex and 0xff
        val octet2 = hex shr 8 and 0xff
        val octet3 = hex shr 16 and 0xff
        val octet4 = hex shr 24 and 0xff
        return "$octet1.$octet2.$octet3.$octet4"
    }

    /**
     * Method to Check That Mobile Data is Connected or not
     *
     * @param context context to get isMobileDataAvailable()
     * @return  A NULLABLE BOOLEAN CONDITION IF DATAPROVIDER AVAILABLE, NULL OTHERWISE
     */
    private fun isMobileDataConnected(context: Context): Boolean? {
        // Null when no provider is registered; callers compare with true, so null counts as not
        // connected.
        val dataProvider = TelemetryManager.getDataProvider()
        return dataProvider?.isMobileDataAvailable(context)
    }

    /**
     * Method to Populate the DNS, IP Address Of respected Interface
     *
     * @param context context to provide Network Connectivity Info
     * @param rawDeviceData a rawDeviceData that holds network Ip Info
     */
    private fun populateIpInfo(context: Context, rawDeviceData: MutableMap<String, RawDeviceData>?) {
        val ipv4IPAddresses: ArrayList<String>
        val ipv6IPAddresses: ArrayList<String>
        val dns1: String
        val dns2: String
        // The two branches insert IP and DNS keys in opposite order. The map keeps insertion
        // order, which feeds computeDataHash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network or link properties, no interface, DNS or IP keys are added.
            val activeNetwork = connectivityManager.activeNetwork ?: return
            val linkProperties = connectivityManager.getLinkProperties(activeNetwork) ?: return

            val interfaceName = linkProperties.interfaceName
            rawDeviceData?.put("interface_name", RawDeviceData(interfaceName))
            dns1 = getDnsAddress(context, true)
            dns2 = getDnsAddress(context, false)
            putDnsEntries(rawDeviceData, dns1, dns2)
            ipv4IPAddresses = ArrayList()
            ipv6IPAddresses = ArrayList()
            for (ipAddress in linkProperties.linkAddresses) {
                val ip = ipAddress.toString()
                if (ip.contains(":")) {
                    ipv6IPAddresses.add(ip.substringBefore('/').uppercase())
                } else {
                    ipv4IPAddresses.add(ip.substringBefore('/').uppercase())
                }
            }
            putIpAddresses(context, rawDeviceData, ipv4IPAddresses, ipv6IPAddresses)
        } else {
            ipv4IPAddresses = getLocalIpAddresses(true)
            ipv6IPAddresses = getLocalIpAddresses(false)
            dns1 = SystemProperties.getInstance().getProperty("net.dns1")
            dns2 = SystemProperties.getInstance().getProperty("net.dns2")
            putIpAddresses(context, rawDeviceData, ipv4IPAddresses, ipv6IPAddresses)
            putDnsEntries(rawDeviceData, dns1, dns2)
        }
    }

    /**
     * Method To Put DNS1, DNS2 entries into RawDeviceData Map
     *
     * @param rawDeviceData a rawDeviceData that holds network Ip Info
     * @param dns1          Primary Dns Address
     * @param dns2          Secondary Dns Address
     */
    private fun putDnsEntries(rawDeviceData: MutableMap<String, RawDeviceData>?, dns1: String, dns2: String) {
        // Empty DNS strings are never stored, so a missing key means no address was found.
        if (!TextUtils.isEmpty(dns1)) {
            rawDeviceData?.put("dns1", RawDeviceData(dns1.drop(0)))
        }
        if (!TextUtils.isEmpty(dns2)) {
            rawDeviceData?.put("dns2", RawDeviceData(dns2.drop(0)))
        }
    }

    /**
     * Method To Put Respective IPV4 IPV6 entries into RawDeviceData Map
     *
     * @param context       context to get isMobileDataConnected()
     * @param rawDeviceData rawDeviceData a rawDeviceData that holds network Ip Info
     * @param ipv4Address   A List of Ipv4 Addresses
     * @param ipv6Address   A List of Ipv6 Addresses
     */
    private fun putIpAddresses(
        context: Context,
        rawDeviceData: MutableMap<String, RawDeviceData>?,
        ipv4Address: ArrayList<String>,
        ipv6Address: ArrayList<String>
    ) {
        var ipv4Key = "wifi_ipv4"
        var ipv6Key = "wifi_ipv6"
        // Only a true result picks the mobile keys; false or null keeps the Wi‑Fi keys.
        if (isMobileDataConnected(context) == true) {
            ipv4Key = "mobile_ipv4"
            ipv6Key = "mobile_ipv6"
        }
        // Empty lists are never stored, so the key is absent rather than empty.
        if (ipv4Address.size > 0) {
            rawDeviceData?.put(ipv4Key, RawDeviceData(ipv4Address))
        }
        if (ipv6Address.size > 0) {
            rawDeviceData?.put(ipv6Key, RawDeviceData(ipv6Address))
        }
    }

    /**
     * Method To Get Network SIm Info Data Like (SIM OPERATOR NAME, TYPE, STATUS, etc..)
     *
     * @param context       context to get isMobileDataConnected()
     * @param rawDeviceData rawDeviceData a rawDeviceData that holds network Ip Info
     */
    private fun populateSimInfo(context: Context, rawDeviceData: MutableMap<String, RawDeviceData>?) {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager == null) {
            Logger.error(TAG, "populateNetworkEvent: telephony manager is null")
            return
        }
        // With no SIM, none of the SIM, signal or network type keys are added.
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT) {
            val networkOperatorList = ArrayList<String>()
            val simOperatorList = ArrayList<String>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val subscriptionManager =
                    context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
                if (subscriptionManager != null) {
                    var subscriptionInfoList: List<SubscriptionInfo>?
                    try {
                        // Without permission the list is null, and empty operator lists are still
                        // stored below.
                        subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
                    } catch (exception: SecurityException) {
                        subscriptionInfoList = null
                    }
                    if (subscriptionInfoList != null) {
                        for (simSubscription in subscriptionInfoList) {
                            val simCarrierName = simSubscription.carrierName
                            if (simCarrierName != null) {
                                networkOperatorList.add(simCarrierName.toString())
                            } else {
                                Logger.debug(TAG, "subscription carrier name is null")
                            }
                            val simDisplayName = simSubscription.displayName
                            if (simDisplayName != null) {
                                simOperatorList.add(simDisplayName.toString())
                            } else {
                                Logger.debug(TAG, "subscription display name is null")
                            }
                        }
                    }
                }
            } else {
                networkOperatorList.add(telephonyManager.networkOperatorName)
                simOperatorList.add(telephonyManager.simOperatorName)
            }
            rawDeviceData?.put("network_operator", RawDeviceData(networkOperatorList))
            rawDeviceData?.put("sim_operator", RawDeviceData(simOperatorList))
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // phoneCount needs API 23, the first level above LOLLIPOP_MR1.
                val simCount = telephonyManager.phoneCount
                rawDeviceData?.put("number_of_sim", RawDeviceData(simCount))
            }
            var allCellInfo: List<CellInfo>?
            try {
                allCellInfo = telephonyManager.allCellInfo
            } catch (exception: SecurityException) {
                allCellInfo = null
            }
            // Only the first cell entry is read. Cell types not matched below add no
            // signal_strength key.
            if (allCellInfo != null && allCellInfo.isNotEmpty()) {
                if (allCellInfo[0] is CellInfoGsm) {
                    val cellSignalStrengthGsm = (allCellInfo[0] as CellInfoGsm).cellSignalStrength
                    rawDeviceData?.put("signal_strength", RawDeviceData(cellSignalStrengthGsm.dbm.toString() + "dB"))
                } else if (allCellInfo[0] is CellInfoWcdma) {
                    val cellSignalStrengthWcdma = (allCellInfo[0] as CellInfoWcdma).cellSignalStrength
                    rawDeviceData?.put("signal_strength", RawDeviceData(cellSignalStrengthWcdma.dbm.toString() + "dB"))
                } else if (allCellInfo[0] is CellInfoCdma) {
                    val cellSignalStrengthCdma = (allCellInfo[0] as CellInfoCdma).cellSignalStrength
                    rawDeviceData?.put("signal_strength", RawDeviceData(cellSignalStrengthCdma.dbm.toString() + "dB"))
                } else if (allCellInfo[0] is CellInfoLte) {
                    val cellSignalStrengthLte = (allCellInfo[0] as CellInfoLte).cellSignalStrength
                    rawDeviceData?.put("signal_strength", RawDeviceData(cellSignalStrengthLte.dbm.toString() + "dB"))
                }
            }
            // Stored whenever a SIM is present, even when no operator or signal was found.
            rawDeviceData?.put("network_type", RawDeviceData(getNetworkTypeName(context)))
            rawDeviceData?.put(
                "mobile_network_status",
                RawDeviceData(if (isMobileDataConnected(context) == true) "CONNECTED" else "NOT CONNECTED")
            )

        }
    }


    /**
     * Method To Get Wifi Connectivity Data Like (SSID, BSSID, LINK SPEED, SignalStrengthLevel, Frequency)
     *
     * @param context       context to get WifiManager
     * @param rawDeviceData rawDeviceData a rawDeviceData that holds different network info data
     */
    private fun populateWifiInfo(context: Context, rawDeviceData: MutableMap<String, RawDeviceData>?) {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifiManager == null) {
            Logger.error(TAG, "populateWifiInfo: WifiManager is null")
            return
        }
        // When Wi‑Fi is off, no Wi‑Fi keys are added and only an error is logged.
        if (wifiManager.isWifiEnabled) {
            val wifiInfo = wifiManager.connectionInfo
            rawDeviceData?.put("wifi_SSID", RawDeviceData(wifiInfo.ssid))
            rawDeviceData?.put(
                "wifi_signal_strength", RawDeviceData(
                    WifiManager.calculateSignalLevel(
                        wifiInfo.rssi,
                        5
                    )
                )
            )
            rawDeviceData?.put("link_speed", RawDeviceData(wifiInfo?.linkSpeed))
            rawDeviceData?.put("bssid", RawDeviceData(wifiInfo.bssid))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rawDeviceData?.put("wifi_frequency", RawDeviceData(wifiInfo.frequency))
            }
        } else {
            Logger.error(TAG, "populateWifiInfo: Wifi  is disabled")
        }
    }

    override fun flush(context: Context) {
        val rawDeviceData = LinkedHashMap<String, RawDeviceData>()
        // Order sets key order in the map and so the hash; SIM keys come first, then Wi‑Fi, then
        // IP.
        populateSimInfo(context, rawDeviceData)
        populateWifiInfo(context, rawDeviceData)
        populateIpInfo(context, rawDeviceData)
        onDataReceived(context, rawDeviceData)
    }

    override fun getDeviceDataType(): DeviceDataType {
        return NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO
    }

    override fun computeDataHash(data: Map<String, RawDeviceData>?): String? {
        // Values joined with "|" in insertion order; the same readings in a different order give a
        // different hash.
        return data?.values?.joinToString("|")
    }

    override fun isSupported(context: Context, config: TelemetryConfig): Boolean {
        return true
    }

    override fun isValid(context: Context, config: TelemetryConfig, data: Map<String, RawDeviceData>?): Boolean {
        return true
    }

}
