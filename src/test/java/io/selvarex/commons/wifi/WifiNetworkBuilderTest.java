package io.selvarex.commons.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import io.selvarex.commons.exception2.MessageException;
import io.selvarex.commons.wifi.builder.WifiApBuilder;
import io.selvarex.commons.wifi.security.EapSecurityType;
import io.selvarex.commons.wifi.security.Mschapv2Phase2Method;
import io.selvarex.commons.wifi.security.NoneSecurityType;
import io.selvarex.commons.wifi.security.PeapEapMethod;
import io.selvarex.commons.wifi.security.Wpa2SecurityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The access point builder and the network builder that turns an access point into a configuration. */
@RunWith(RobolectricTestRunner.class)
public class WifiNetworkBuilderTest {

    private static WifiAp ap(String ssid, String type, String password) {
        WifiApBuilder builder = new WifiApBuilder().setSsid(ssid).setSecurityType(type);
        if (password != null) {
            builder.setPassword(password);
        }
        return builder.getWifiAp();
    }

    @Test
    public void wpa2NetworkBuildsQuotedPskConfiguration() {
        WifiNetwork2 network = new WifiNetwork2.WifiNetworkBuilder(
                ap("Office", Wpa2SecurityType.INSTANCE.getName(), "secret1")).build();

        WifiConfiguration config = network.getWifiConfiguration();
        assertEquals("\"Office\"", config.SSID);
        assertEquals("\"secret1\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void invalidAccessPointsAreRejectedUnlessValidationIsSkipped() {
        // WPA2 without a password, open network without an SSID, and an unknown type all fail.
        assertThrows(MessageException.class, () -> new WifiNetwork2.WifiNetworkBuilder(
                ap("Office", Wpa2SecurityType.INSTANCE.getName(), null)).build());
        assertThrows(MessageException.class, () -> new WifiNetwork2.WifiNetworkBuilder(
                ap("", NoneSecurityType.INSTANCE.getName(), null)).build());
        assertThrows(MessageException.class, () -> new WifiNetwork2.WifiNetworkBuilder(
                ap("Office", "UNKNOWN", null)).build());

        WifiNetwork2.WifiNetworkBuilder builder = new WifiNetwork2.WifiNetworkBuilder(
                ap("Scanned", Wpa2SecurityType.INSTANCE.getName(), null));
        builder.skipValidation();
        assertEquals("Scanned", builder.build().getUnquotedSsid());
    }

    @Test
    public void peapNetworkGetsEnterpriseConfigFromItsEapMethod() {
        WifiAp wifiAp = ap("Corp", EapSecurityType.INSTANCE.getName(), "pw");
        wifiAp.setWifiEapMethod(PeapEapMethod.INSTANCE.getName());
        wifiAp.setIdentity("user");
        wifiAp.setWifiPhase2Auth("MSCHAP");
        // PEAP does not take MSCHAP as its inner method.
        assertThrows(MessageException.class, () -> new WifiNetwork2.WifiNetworkBuilder(wifiAp).build());
        wifiAp.setWifiPhase2Auth(Mschapv2Phase2Method.INSTANCE.getName());

        WifiNetwork2 network = new WifiNetwork2.WifiNetworkBuilder(wifiAp).build();

        WifiEnterpriseConfig enterprise = network.getWifiConfiguration().enterpriseConfig;
        assertNotNull(enterprise);
        assertEquals(WifiEnterpriseConfig.Eap.PEAP, enterprise.getEapMethod());
        assertEquals("user", enterprise.getIdentity());
        assertEquals(WifiEnterpriseConfig.Phase2.MSCHAPV2, enterprise.getPhase2Method());
        assertTrue(network.getWifiConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
    }

    @Test
    public void fromWifiNetworkCopiesOnlyPresentFields() {
        WifiNetwork2 network = new WifiNetwork2.WifiNetworkBuilder(
                ap("Lab", NoneSecurityType.INSTANCE.getName(), null)).build();

        WifiAp copy = new WifiApBuilder().setPassword("kept").fromWifiNetwork(network).getWifiAp();

        assertEquals("Lab", copy.getWifiSsid());
        assertEquals("kept", copy.getWifiPassword());
    }
}
