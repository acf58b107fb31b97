/*
 * Shows device facts as grouped sections in a RecyclerView. onCreate calls buildSections once.
 * That method reads build constants, system properties, device identifiers, network addresses,
 * saved Wi-Fi networks, the SIM operator, battery level and blueprint values, wraps each fact in
 * an AboutPhone row and each group in an AboutPhoneSection. The resulting sections are copied into
 * the sections field and handed to AboutSectionAdapter. Nothing refreshes them afterwards, so the
 * screen shows a snapshot taken when the activity was created.
 */
package com.ralrilin.shoonyasettings.activities;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilin.devicesettings.BlueprintRepository;
import com.ralrilin.accessibility.AboutSectionAdapter;
import com.ralrilin.settings.items.AboutPhone;
import com.ralrilin.settings.items.AboutPhoneSection;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.models.branding.EsperBrandingDpcParam;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.DeviceIdUtils;
import io.selvarex.commons.SerialNumberUtils;
import io.selvarex.commons.SystemProperties;
import io.selvarex.commons.models.BatteryInfo;
import io.selvarex.elrarex.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseSettingsActivity {

    /**
     * Filled once in onCreate and given to the adapter; it is not updated afterwards.
     */
    private List<AboutPhoneSection> sections;

    /**
     * Sections are appended in a fixed display order: software, hardware, network, access points
     * (only when at least one network is saved), cellular, and last the agent section unless
     * branding hides it.
     */
    private List<AboutPhoneSection> buildSections() {
        List<AboutPhoneSection> sections = new ArrayList<>();
        List<AboutPhone> agentInfoItems = new ArrayList<>();

        agentInfoItems.add(new AboutPhone(getString(R.string.esper_agent_version), "v7.17.0324"));

        // The row is added whatever the property returns.
        String version = SystemProperties.getInstance().getProperty("ro.eea.version");
        agentInfoItems.add(new AboutPhone(getString(R.string.esper_foundation_version), version));

        agentInfoItems.add(new AboutPhone(getString(R.string.esper_device_name), CommonsUtils.getDeviceName(this)));

        agentInfoItems.add(new AboutPhone(getString(R.string.esper_alias_name), CommonsUtils.getDeviceAlias(this)));

        agentInfoItems.add(new AboutPhone(getString(R.string.tenant_name), DpcUtils.getAuthEnvironmentName(this)));

        // The section wraps agentInfoItems before the two blueprint rows below are appended to
        // that same list.
        AboutPhoneSection agentInfoSection = new AboutPhoneSection(R.drawable.ic_info_outline, getString(R.string.selvarex_dpc_title), agentInfoItems);

        String blueprintName = BlueprintRepository.getInstance(this).getStringValue("name");
        // The blueprint name row appears only for a non-null, non-empty name.
        if (blueprintName != null && !blueprintName.isEmpty())
            agentInfoItems.add(new AboutPhone(getString(R.string.blueprint_name), blueprintName));
        Integer blueprintRevisionId = BlueprintRepository.getInstance(this).getIntByName("revision_id");
        // A revision id of 0, a negative id or no id at all leaves the row out; ids of 1 and above
        // are shown.
        if (blueprintRevisionId != null && blueprintRevisionId >= 1)
            agentInfoItems.add(new AboutPhone(getString(R.string.blueprint_revision_id), blueprintRevisionId.toString()));

        List<AboutPhone> items = new ArrayList<>();
        items.add(new AboutPhone(getString(R.string.android_version), Build.VERSION.RELEASE));
        items.add(new AboutPhone(getString(R.string.android_api_level), String.valueOf(Build.VERSION.SDK_INT)));
        AboutPhoneSection phoneAboutPhoneSection = new AboutPhoneSection(R.drawable.ic_phone_24, getString(R.string.software_information), items);

        List<AboutPhone> networkItems = new ArrayList<>();
        // The first IMEI row is always added, even when it is empty; the second is added only when
        // non-empty. collectDeviceId is called once for each value.
        networkItems.add(new AboutPhone(getString(R.string.IMEI), DeviceIdUtils.collectDeviceId(getApplicationContext()).cellularId1));
        String imei2 = DeviceIdUtils.collectDeviceId(getApplicationContext()).cellularId2;
        if (!TextUtils.isEmpty(imei2))
            networkItems.add(new AboutPhone(getString(R.string.IMEI2), imei2));
        // true requests the IPv4 address and false the IPv6 one.
        networkItems.add(new AboutPhone(getString(R.string.ipv4_address), CommonsUtils.getFirstIpAddress(getApplicationContext(), true)));
        networkItems.add(new AboutPhone(getString(R.string.ipv6_address), CommonsUtils.getFirstIpAddress(getApplicationContext(), false)));
        String macAddress = getWifiMacAddress(this);
        networkItems.add(new AboutPhone(getString(R.string.wifi_mac_id), macAddress));
        AboutPhoneSection networkSection = new AboutPhoneSection(R.drawable.ic_mobile_data_setting, getString(R.string.network_information), networkItems);


        List<AboutPhone> accessPointItems = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null result is treated like an empty list, which leaves the access-point section out.
        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList != null && !wifiConfigurationList.isEmpty()) {
            for (WifiConfiguration wifi : wifiConfigurationList) {
                // These rows carry no label, only the SSID as stored in the configuration.
                accessPointItems.add(new AboutPhone(null, wifi.SSID));
            }
        }

        List<AboutPhone> cellNetworkItems = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the cellular section is still added below, but it has no
        // rows.
        if (tm != null) {
            cellNetworkItems.add(new AboutPhone(getString(R.string.operator_name), tm.getSimOperatorName()));
        }

        List<AboutPhone> hardwareItems = new ArrayList<>();
        hardwareItems.add(new AboutPhone(getString(R.string.manufacturer_name), Build.MANUFACTURER));
        hardwareItems.add(new AboutPhone(getString(R.string.brand_name), Build.BRAND));
        hardwareItems.add(new AboutPhone(getString(R.string.hardware_name), Build.HARDWARE));
        hardwareItems.add(new AboutPhone(getString(R.string.model_name), Build.MODEL));

        final String serial = DeviceIdUtils.getSerialNumber();
        final String custom_serial =  SerialNumberUtils.getCustomSerialNumber();
        // An empty or null serial is shown as the unknown string rather than as a blank value.
        hardwareItems.add(new AboutPhone(getString(R.string.serial_number), TextUtils.isEmpty(serial) ? getString(R.string.unknown) : serial));
        String batteryLevel = String.valueOf(new BatteryInfo(getApplicationContext()).getBatteryPercentage(getApplicationContext()));
        hardwareItems.add(new AboutPhone(getString(R.string.battery_status), batteryLevel));
        // The custom serial is listed only when it is non-empty and differs from the serial
        // ignoring case. For example, serial ab12 with custom AB12 adds no row.
        if (!TextUtils.isEmpty(custom_serial) && !custom_serial.equalsIgnoreCase(serial))
            hardwareItems.add(new AboutPhone(getString(R.string.custom_serial_number), custom_serial));

        hardwareItems.add(new AboutPhone(getString(R.string.base_band), Build.getRadioVersion()));
        String android_id = getAndroidId(this);
        // An empty ANDROID_ID leaves the row out.
        if (!TextUtils.isEmpty(android_id))
            hardwareItems.add(new AboutPhone(getString(R.string.android_id), android_id));

        AboutPhoneSection hardwareSection = new AboutPhoneSection(R.drawable.ic_hardware_24, getString(R.string.hardware_information), hardwareItems);

        sections.add(phoneAboutPhoneSection);
        sections.add(hardwareSection);
        sections.add(networkSection);

        if (!accessPointItems.isEmpty())
            sections.add(new AboutPhoneSection(R.drawable.ic_signal_wifi_4_bar, getString(R.string.access_points), accessPointItems));

        sections.add(new AboutPhoneSection(R.drawable.ic_signal_cellular_4_bar, getString(R.string.cellular_network), cellNetworkItems));

        // Called for its effect on sections; the list it returns is the same object and is ignored
        // here.
        addAgentInfoSection(sections, agentInfoSection);
        return sections;
    }

    public List<AboutPhoneSection> addAgentInfoSection(List<AboutPhoneSection> sectionList, AboutPhoneSection agentInfoSection) {
        EsperBrandingDpcParam brandingParam = DpcUtils.getBrandingParam(getApplicationContext());
        // The agent section is shown when there is no branding param or when its hide flag is null
        // or false; only Boolean.TRUE hides it.
        if (brandingParam == null || !Boolean.TRUE.equals(brandingParam.getHideEsperInfoESettings())) {
            sectionList.add(agentInfoSection);
        }
        return sectionList;
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getWifiMacAddress(Context context) {
        // With an active device admin on API 24 and above, the MAC comes from DevicePolicyManager
        // for the admin component; otherwise it is read from the wlan0 interface through
        // DeviceUtils.
        return DpcUtils.isDeviceAdminActive(context) &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                DpcUtils.getDevicePolicyManager(context).getWifiMacAddress(DpcUtils.getAdminComponent(context)) :
                DeviceUtils.getNetworkMacAddress("wlan0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        setTitle(R.string.about);

        RecyclerView sectionsList = findViewById(R.id.listAboutPhoneSections);

        // buildSections returns its own list, whose contents are copied here before the adapter is
        // created.
        sections = new ArrayList<>();

        sections.addAll(buildSections());

        AboutSectionAdapter adapter = new AboutSectionAdapter(this, sections);
        // set layout manager
        sectionsList.setLayoutManager(new LinearLayoutManager(this));
        // set adapter
        sectionsList.setAdapter(adapter);
    }

    @Override
    protected String getLogTag() {
        return "AboutActivity";
    }
}
