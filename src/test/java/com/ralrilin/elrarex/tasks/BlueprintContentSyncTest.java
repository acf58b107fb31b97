package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** A blueprint's content files are synced: downloaded from the server to their destination before the blueprint counts as applied. */
@RunWith(RobolectricTestRunner.class)
public class BlueprintContentSyncTest {
    private final ManagementServer server = new ManagementServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        ComponentName admin = DpcUtils.getAdminComponent(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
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

    /** Serves a blueprint revision with the given content files and runs the update-blueprint command. */
    private String update(String revisionId, String files) throws InterruptedException {
        server.put("/devicegroup/g-1/blueprint/", "{\"count\":1,\"results\":[{\"id\":\"b-1\",\"latest_revision\":{"
                + "\"id\":\"b-1\",\"revision_id\":\"" + revisionId + "\",\"locked\":true,\"content\":{\"locked\":true,"
                + "\"files\":" + files + "}}}]}");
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

    @Test
    public void contentFileIsDownloadedToItsDestinationThenRemovedWhenTheBlueprintDropsIt() throws Exception {
        File destination = new File(app.getFilesDir(), "content");
        server.put("/files/notes.txt", "{\"note\":\"hello\"}");
        assertEquals("success", update("r-1", "[{\"file\":\"f-1\",\"name\":\"notes.txt\",\"kind\":\"text/plain\","
                + "\"url\":\"" + server.baseUrl() + "files/notes.txt\",\"destination_path\":\"" + destination + "\"}]"));

        assertFalse(server.requestsTo("/files/notes.txt").isEmpty());
        File stored = new File(destination, "notes.txt");
        assertEquals("{\"note\":\"hello\"}", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

        assertEquals("success", update("r-2", "[]"));
        assertFalse(stored.exists());
    }
}
