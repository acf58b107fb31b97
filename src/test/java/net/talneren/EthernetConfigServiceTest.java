package net.talneren;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EthernetConfigServiceTest {

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.eea.version.major", "4");
        ShadowSystemProperties.override("ro.eea.target", "falcon");
        // The ROM publishes the service under this name; the AIDL proxy hands calls the binder
        // does not answer to its default implementation, the stand-in.
        EthernetConfigSystemService rom = new EthernetConfigSystemService();
        ShadowServiceManager.addBinderService("esperethernetconfig", IEthernetConfig.class, rom);
        Field defaultImpl = Class.forName("net.talneren.IEthernetConfig$Stub$Proxy").getDeclaredField("sDefaultImpl");
        defaultImpl.setAccessible(true);
        defaultImpl.set(null, rom);
    }

    /** A static config set on one interface reads back; an interface never set reads as DHCP. */
    @Test
    public void setAndGetConfigPerInterface() {
        EthernetConfigService service = EthernetConfigService.getInstance(RuntimeEnvironment.getApplication());
        EthernetConfig.StaticHostConfig host = new EthernetConfig.StaticHostConfig("10.0.0.5", 24, "10.0.0.1", Arrays.asList("10.0.0.2"));
        service.setConfig("eth0", new EthernetConfig.EthernetConfigBuilder().useStaticHostConfig(host).build());

        EthernetConfig eth0 = service.getConfig("eth0");
        assertEquals(EthernetConfig.HostConfigurationMode.STATIC, eth0.getHostConfigurationMode());
        assertEquals("10.0.0.5", eth0.getStaticHostConfig().getIpAddress());
        assertEquals(EthernetConfig.HostConfigurationMode.DHCP, service.getConfig("eth1").getHostConfigurationMode());
    }
}
