package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import io.selvarex.commons.models.ConfiguredWifiNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved Wi-Fi networks as the device status report describes them. */
@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

    private static WifiConfiguration psk(boolean rsn) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"office\"";
        config.hiddenSSID = true;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        if (rsn) {
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        }
        return config;
    }

    @Test
    public void savedNetworkIsReportedWithItsSecurityAndEnterpriseSettings() {
        WifiConfiguration config = psk(true);
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
        config.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
        config.enterpriseConfig.setDomainSuffixMatch("corp.example");

        ConfiguredWifiNetwork network = WifiUtils.toConfiguredNetwork(config);

        assertEquals("\"office\"", network.getWifiSsid());
        assertEquals("WPA2", network.getWifiSecurityType());
        assertEquals("PEAP", network.getWifiEapMethod());
        assertEquals("MSCHAPV2", network.getWifiPhase2Auth());
        assertEquals("corp.example", network.getDomain());
        assertTrue(network.getHidden());
    }

    @Test
    public void securityTypeFollowsKeyManagementAndProtocol() {
        assertEquals("WPA", WifiUtils.getConfigSecurityType(psk(false)));
        assertEquals("NONE", WifiUtils.getConfigSecurityType(new WifiConfiguration()));
        WifiConfiguration eap = new WifiConfiguration();
        eap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        assertEquals("EAP", WifiUtils.getConfigSecurityType(eap));
    }

    @Test
    public void scannedNetworkSecurityFollowsItsCapabilities() {
        ScanResult scan = new ScanResult();
        scan.capabilities = "[WPA2-EAP-CCMP][ESS]";
        assertEquals("EAP", WifiUtils.getSecurityType(scan));
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        assertEquals("WPA2", WifiUtils.getSecurityType(scan));
    }
}
