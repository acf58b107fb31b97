package net.talneren;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-time stand-in for the custom ROM's Ethernet config system service (the binder that
 * ServiceManager publishes under "esperethernetconfig" on the device). It keeps one config per
 * interface; an interface never set reads as a fresh, unspecified config.
 */
public class EthernetConfigSystemService extends IEthernetConfig.Stub {
    private final Map<String, EthernetConfig> configs = new HashMap<>();

    public EthernetConfigSystemService() {
        attachInterface(this, "io.esper.foundationsdk.ethernet.IEthernetConfigService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public EthernetConfig getConfig(int version, String iface) {
        EthernetConfig config = configs.get(iface);
        return config != null ? config : new EthernetConfig();
    }

    @Override
    public void setConfig(int version, String iface, EthernetConfig config) {
        configs.put(iface, config);
    }
}
