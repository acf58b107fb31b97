package com.ralrilin.selvarex_monitoring.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.telephony.SubscriptionManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The monitoring receivers, registered as the app registers them, reached by broadcasts to the app. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringReceiversTest {
    private static final String STATUS_PATH = "/api/enterprise/e-1/device/device-1/status/";
    private final ManagementServer server = new ManagementServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** An enrolled device, managed by the app as device owner, pointed at the server stand-in. */
    private void enrol() throws Exception {
        server.start();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("savedDeviceUrl", "api/enterprise/e-1/device/device-1/");
    }

    @Test
    public void bootOfMonitoredDeviceReportsAndRestartsTheAlarmChain() throws Exception {
        enrol();
        PrefsHelper.getPreferences(app, "selvarexMonitor", Context.MODE_PRIVATE).edit().putBoolean("enabled", true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        EnrolledDevice.await(() -> !server.requestsTo(STATUS_PATH).isEmpty());

        String report = server.requestsTo(STATUS_PATH).get(0).getBody().readUtf8();
        assertEquals("BOOT_COMPLETED", JsonParser.parseString(report).getAsJsonObject()
                .getAsJsonObject("data").get("updateReason").getAsString());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals("com.ralrilin.elrarex.action.SCHEDULED_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void newSimOnProvisionedDeviceUpdatesTheDeviceRecord() throws Exception {
        enrol();
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(List.of(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8901260000000000001").buildSubscriptionInfo()));
        // registered as ProvisionActivity registers it when provisioning finishes
        SimStateReceiver receiver = new SimStateReceiver(app);
        app.registerReceiver(receiver, receiver.getIntentFilter());

        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        EnrolledDevice.await(() -> !server.requestsTo("/api/enterprise/e-1/device/device-1/").isEmpty());

        RecordedRequest update = server.requestsTo("/api/enterprise/e-1/device/device-1/").get(0);
        assertEquals("PUT", update.getMethod());
        assertTrue(update.getBody().readUtf8().contains("8901260000000000001"));
    }

    @Test
    public void securityAlarmAsksForSecurityStateUpdateWhenPlayServicesArePresent() throws Exception {
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        AtomicBoolean asked = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.set(true);
            }
        }, new IntentFilter("UPDATE_SECURITY_STATE"));

        app.sendBroadcast(new Intent("SELVAREX_ALARM_SECURITY").setPackage(app.getPackageName()));
        EnrolledDevice.await(asked::get);

        assertTrue(asked.get());
    }
}
