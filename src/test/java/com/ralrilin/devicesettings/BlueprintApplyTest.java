package com.ralrilin.devicesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The update-blueprint command fetches the group's blueprint from the server and the processors apply it. */
@RunWith(RobolectricTestRunner.class)
public class BlueprintApplyTest {
    private final ManagementServer server = new ManagementServer();
    private Context app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        shadowDpm.setActiveAdmin(admin);
        shadowDpm.setDeviceOwner(admin);
        System.setProperty("update.server.url", server.baseUrl());
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"-1\"}}");
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("enterpriseId", "e-1")
                .putString("authToken", "token-1")
                .putString("groupUrl", "api/enterprise/e-1/devicegroup/g-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Serves a blueprint revision with the given security section and runs the update-blueprint command. */
    private String update(String revisionId, String security) throws InterruptedException {
        server.put("/devicegroup/g-1/blueprint/", "{\"count\":1,\"results\":[{\"id\":\"b-1\",\"latest_revision\":{"
                + "\"id\":\"b-1\",\"revision_id\":\"" + revisionId + "\",\"security\":" + security + "}}]}");
        AtomicReference<String> result = new AtomicReference<>();
        CommandProcessor.getInstance(app).runExecutor(Command.from(Map.of("command", "update_blueprint",
                "commandId", "c-" + revisionId, "blueprintRevisionId", revisionId, "applyAll", "true")), false,
                new AbstractExecuter.CallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.set(String.valueOf(error.getMessage()));
                    }
                });
        await(() -> result.get() != null);
        return result.get();
    }

    private int screenTimeout() {
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    @Test
    public void updateBlueprintCommandAppliesServerBlueprint() throws Exception {
        assertEquals("success", update("r-1", "{\"screen_off_timeout\":60000,"
                + "\"password_quality\":\"PASSWORD_QUALITY_NUMERIC\",\"minimum_password_length\":6,\"locked\":true}"));
        await(() -> screenTimeout() == 60000);

        assertFalse(server.requestsTo("/devicegroup/g-1/blueprint/").isEmpty());
        assertEquals(60000, screenTimeout());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertFalse(BlueprintManager.getInstance(app).isProvisioning());
    }

    @Test
    public void failedBlueprintIsRevertedToTheOneBefore() throws Exception {
        assertEquals("success", update("r-1", "{\"screen_off_timeout\":60000,\"locked\":true}"));
        BlueprintRepository repository = BlueprintRepository.getInstance(app);

        assertEquals("Maintenance window params absent", update("r-2", "{\"screen_off_timeout\":120000,\"locked\":true},"
                + "\"system_updates\":{\"type\":\"TYPE_INSTALL_WINDOWED\"}"));
        assertEquals("r-1", repository.getRevisionId());
        assertEquals("60000", repository.getField("screen_off_timeout").getValue());
    }
}
