package net.talneren;

import android.content.Context;

import esper.service.base.AbstractManager;
import esper.service.base.ServiceName;
import esper.service.base.VersionCheck;

/**
 * Manager class for the ethernet config service.
 * <p>It forwards all requests to the ethernet config service
 */
public class EthernetConfigService extends AbstractManager<IEthernetConfig> {
    /**
     * This class should only be obtained through its getInstance method.
     */
    private EthernetConfigService() {
        // The binder for the named service is wrapped through IEthernetConfig.Stub.asInterface.
        super(ServiceName.ESPER_ETHERNET_CONFIG_SERVICE, IEthernetConfig.Stub::asInterface);
    }

    public static EthernetConfigService getInstance(Context context) {
        return getInstance(EthernetConfigService.class, () -> new EthernetConfigService());
    }

    /**
     * Api to obtain the desired Ethernet config for the given interface.
     *
     * @return the desired {@link EthernetConfig}
     */
    public EthernetConfig getConfig(String iface) {
        // The version checked here is the same 4 passed to the service on each call; keep them in
        // step.
        VersionCheck.checkVersion(4);
        return call(service -> {
            EthernetConfig config = service.getConfig(4, iface);
            // A config with no host mode chosen is reported as DHCP, so callers never see
            // UNSPECIFIED from this method.
            if(config.hostConfigurationMode == EthernetConfig.HostConfigurationMode.UNSPECIFIED){
                config.hostConfigurationMode = EthernetConfig.HostConfigurationMode.DHCP;
            }
            return config;
        });
    }

    /**
     * API to set desired {@link EthernetConfig} for the given interface.
     *
     * @param ethernetConfig config to be set
     */
    public void setConfig(String iface, EthernetConfig ethernetConfig) {
        VersionCheck.checkVersion(4);
        perform(service -> {
            service.setConfig(4, iface, ethernetConfig);
        });
    }
}
