package com.ralrilin.selvarex_monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrilin.selvarex_monitoring.device_status.DeviceStatusCollector;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

/** Monitoring sends the device's status report to the server and keeps the report alarm chain going. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusReportTest {
    private static final String STATUS_PATH = "/api/enterprise/e-1/device/device-1/status/";
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    private List<RecordedRequest> reports(int expected) throws InterruptedException {
        EnrolledDevice.await(() -> server.requestsTo(STATUS_PATH).size() >= expected);
        return server.requestsTo(STATUS_PATH);
    }

    private static ShadowAlarmManager.ScheduledAlarm reportAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.ralrilin.elrarex.action.SCHEDULED_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void reportCarriesDeviceBatteryAndAlarmChainContinues() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedDeviceUrl", "api/enterprise/e-1/device/device-1/");
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowTrafficStats.setMobileRxBytes(5000);
        ShadowTrafficStats.setMobileTxBytes(1200);
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 273)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        MonitoringManager.startMonitoringService(app);

        RecordedRequest first = reports(1).get(0);
        assertEquals("PATCH", first.getMethod());
        assertEquals("Token token-1", first.getHeader("Authorization"));
        JsonObject data = JsonParser.parseString(first.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
        assertEquals("FORCED_HEARTBEAT", data.get("updateReason").getAsString());
        JsonObject power = data.getAsJsonObject("powerManagementEvent");
        assertEquals("POWER_AC", power.get("powerSource").getAsString());
        JsonObject battery = power.getAsJsonObject("batteryStatus");
        assertEquals(42, battery.get("batteryLevel").getAsInt());
        assertEquals(27, battery.get("batteryTemperature").getAsInt());
        JsonObject dataUsage = data.getAsJsonObject("dataUsageStats");
        assertEquals(5000, dataUsage.get("mobileDataDownload").getAsInt());
        assertEquals(1200, dataUsage.get("mobileDataUpload").getAsInt());

        // The screen goes off; a minute later the alarm fires: a routine report goes out and the next alarm is set.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        SharedDataWrapper screen = PrefsHelper.getPreferences(app, "screenStateData", Context.MODE_PRIVATE);
        EnrolledDevice.await(() -> "SCREEN_OFF".equals(screen.getStringOrDefault("currentScreenState", null)));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = reportAlarm(alarms);
        assertNotNull(alarm);
        PrefsHelper.getPreferences(app, "lastDeviceStatusUpdateTimePref", Context.MODE_PRIVATE).edit()
                .putLong("lastDeviceStatusUpdateTime", 1L);
        alarms.fireAlarm(alarm);

        RecordedRequest second = reports(2).get(1);
        JsonObject routine = JsonParser.parseString(second.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
        assertEquals("ROUTINE_UPDATE", routine.get("updateReason").getAsString());
        assertEquals("SCREEN_OFF", routine.getAsJsonObject("powerManagementEvent").get("screenState").getAsString());
        assertNotNull(reportAlarm(alarms));
    }

    @Test
    public void collectorReleasesTheSupervisorBindingOnceItsReportIsBuilt() {
        Application app = RuntimeEnvironment.getApplication();
        Signature platform = new Signature("0a0b0c0d");
        for (String name : new String[] {"android", CommonsUtils.getTelemetrySupervisorPackage()}) {
            PackageInfo signed = new PackageInfo();
            signed.packageName = name;
            signed.signatures = new Signature[] {platform};
            shadowOf(app.getPackageManager()).installPackage(signed);
        }
        Bundle status = new Bundle();
        status.putString("updateReason", "ADB_STATE_CHANGE");

        DeviceStatusCollector collector = new DeviceStatusCollector(app, status);
        collector.getDeviceStatusInfo(CommonConstants.UpdateMode.UPDATE_REALTIME, true);

        assertFalse(shadowOf(app).getBoundServiceConnections().contains(collector));
    }
}
