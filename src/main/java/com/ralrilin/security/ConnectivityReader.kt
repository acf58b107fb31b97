/*
 * Reads connectivity settings from three kinds of sources: live Android user restrictions, live
 * device state from the WiFi API and commons utilities, and values stored by name in
 * BlueprintRepository. A nullable result means either that the API level is too low for the
 * restriction or that nothing was stored under the key. The key strings must match those used when
 * the values were saved.
 */
package com.ralrilin.security

import android.content.Context
import android.os.Build
import com.ralrilin.devicesettings.BlueprintRepository
import com.ralrilin.wifi.DeviceWiFiApi
import com.ralrilin.elrarex.manager.UserRestrictionChecker
import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy
import com.ralrilin.elrarex.models.wifi_models.WifiAp
import io.selvarex.commons.CommonsUtils

/**
 * Reads raw values used to populate the Connectivity policy section of a Blueprint.
 */
object ConnectivityReader {

    fun isSmsBlocked(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_sms", false)

    fun isOutgoingCallsBlocked(context: Context): Boolean =
            UserRestrictionChecker.isUserRestricted(context, "no_outgoing_calls", false)

    /**
     * The outgoing-beam restriction exists only from API 22, so earlier versions report null
     * rather than false.
     */
    fun isOutgoingBeamBlocked(context: Context): Boolean? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                UserRestrictionChecker.isUserRestricted(context, "no_outgoing_beam", false)
            else null

    fun isBluetoothAllowed(context: Context): Boolean? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                /**
                 * The result is inverted: true means Bluetooth is not restricted. The restriction
                 * exists only from API 26 (O).
                 */
                !UserRestrictionChecker.isUserRestricted(context, "no_bluetooth", false)
            else null

    fun isWifiConnected(context: Context): Boolean =
            CommonsUtils.isWifiConnected(context)

    fun isStrictWifiSyncAllowed(context: Context): Boolean? =
            BlueprintRepository.getInstance(context).getBooleanByName("allow_strict_wifi_synchronization")

    /**
     * Each saved network is copied field by field into a WifiAp, including the password, the raw
     * SSID and the hidden flag.
     */
    fun getWifiAps(context: Context): List<WifiAp> =
            DeviceWiFiApi.getApi(context).getSavedNetworks()
                    .map { WifiAp(it.getRawSsid(), it.getPassword(), it.getSecurityType(),
                            it.getPhase2Auth(), it.getEapMethod(), it.getIdentity(), it.getAnonymousIdentity(),
                            it.getDomain(), it.isHidden(), it.getSignalStrength()) }

    /**
     * The cast returns null when nothing is stored, but throws ClassCastException if a non-null
     * object of another type is stored under the key.
     */
    fun getEthernetSettings(context: Context): EthernetSettings? =
            BlueprintRepository.getInstance(context).getObjectByName("ethernet_settings") as EthernetSettings?

    fun getOutgoingNumbers(context: Context): List<PhonePolicy.CallNumbers>? =
            BlueprintRepository.getInstance(context).getListByName("outgoing_numbers_with_tags")

    /**
     * Null means no value was stored under "allow_ussd_codes", as distinct from false.
     */
    fun isUssdAllowed(context: Context): Boolean? =
            BlueprintRepository.getInstance(context).getBooleanByName("allow_ussd_codes")

    fun getIncomingNumbers(context: Context): List<PhonePolicy.CallNumbers>? =
            BlueprintRepository.getInstance(context).getListByName("incoming_numbers_with_tags")

    /**
     * Read from stored policy, not from current WiFi state.
     */
    fun isOnlySavedApAllowed(context: Context): Boolean? =
            BlueprintRepository.getInstance(context).getBooleanByName("use_only_saved_ap")
}
