package com.ralrilin.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.ralrilin.observer.EventBus;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** The update-blueprint command fetches the group's blueprint from the server and the processors apply it. */
@RunWith(RobolectricTestRunner.class)
public class BlueprintApplyTest {
    private final ManagementServer server = new ManagementServer();
    private Context app;
    private DevicePolicyManager dpm;
    private ComponentName admin;
    /** What the dashboard hears of the blueprint on the EventBus, in order. */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        admin = EnrolledDevice.enrolInGroup(app, server);
        for (String subject : List.of("ApplyingBlueprint", "RevertingBlueprint", "BlueprintApplicationSuccessful",
                "BlueprintApplicationFailed", "BlueprintRevertSuccessful", "BlueprintRevertFailed")) {
            EventBus.subscribe(subject, this, o -> events.add(subject));
        }
    }

    @After
    public void tearDown() {
        EventBus.unsubscribe(this);
        server.shutdown();
    }

    /** Serves a blueprint revision with the given security section and runs the update-blueprint command. */
    private String update(String revisionId, String security) throws InterruptedException {
        server.put("/devicegroup/g-1/blueprint/", "{\"count\":1,\"results\":[{\"id\":\"b-1\",\"latest_revision\":{"
                + "\"id\":\"b-1\",\"revision_id\":\"" + revisionId + "\",\"security\":" + security + "}}]}");
        return EnrolledDevice.execute(app, Map.of("command", "update_blueprint",
                "commandId", "c-" + revisionId, "blueprintRevisionId", revisionId, "applyAll", "true"));
    }

    private int screenTimeout() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    @Test
    public void updateBlueprintCommandAppliesServerBlueprint() throws Exception {
        assertEquals("success", update("r-1", "{\"screen_off_timeout\":60000,"
                + "\"password_quality\":\"PASSWORD_QUALITY_NUMERIC\",\"minimum_password_length\":6,\"locked\":true}"));
        EnrolledDevice.await(() -> screenTimeout() == 60000);

        assertFalse(server.requestsTo("/devicegroup/g-1/blueprint/").isEmpty());
        assertEquals(60000, screenTimeout());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertFalse(BlueprintManager.getInstance(app).isProvisioning());
        EnrolledDevice.await(() -> events.size() == 2);
        assertEquals(List.of("ApplyingBlueprint", "BlueprintApplicationSuccessful"), events);
    }

    @Test
    public void updateWindowEndingAtMidnightIsApplied() throws Exception {
        assertEquals("success", update("r-1", "{\"screen_off_timeout\":60000,\"locked\":true},"
                + "\"system_updates\":{\"type\":\"TYPE_INSTALL_WINDOWED\",\"maintenanceStart\":1320,\"maintenanceEnd\":0}"));
        EnrolledDevice.await(() -> dpm.getSystemUpdatePolicy() != null);

        assertEquals(1320, dpm.getSystemUpdatePolicy().getInstallWindowStart());
        assertEquals(0, dpm.getSystemUpdatePolicy().getInstallWindowEnd());
        assertEquals("r-1", BlueprintRepository.getInstance(app).getRevisionId());
    }

    @Test
    public void failedBlueprintIsRevertedToTheOneBefore() throws Exception {
        assertEquals("success", update("r-1", "{\"screen_off_timeout\":60000,\"locked\":true}"));
        BlueprintRepository repository = BlueprintRepository.getInstance(app);

        assertEquals("Maintenance window params absent", update("r-2", "{\"screen_off_timeout\":120000,\"locked\":true},"
                + "\"system_updates\":{\"type\":\"TYPE_INSTALL_WINDOWED\"}"));
        assertEquals("r-1", repository.getRevisionId());
        assertEquals("60000", repository.getField("screen_off_timeout").getValue());
        EnrolledDevice.await(() -> events.size() == 6);
        // The bus delivers each subject on the executor's pool, so the order across subjects is not fixed.
        assertEquals(new TreeSet<>(List.of("ApplyingBlueprint", "BlueprintApplicationSuccessful",
                "BlueprintApplicationFailed", "RevertingBlueprint", "BlueprintRevertSuccessful")), new TreeSet<>(events));
        assertEquals(2, Collections.frequency(events, "ApplyingBlueprint"));
    }
}
