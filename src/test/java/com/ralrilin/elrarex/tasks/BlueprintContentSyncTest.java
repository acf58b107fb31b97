package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A blueprint's content files are synced: downloaded from the server to their destination before the blueprint counts as applied. */
@RunWith(RobolectricTestRunner.class)
public class BlueprintContentSyncTest {
    private final ManagementServer server = new ManagementServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrolInGroup(app, server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Serves a blueprint revision with the given content files and runs the update-blueprint command. */
    private String update(String revisionId, String files) throws InterruptedException {
        server.put("/devicegroup/g-1/blueprint/", "{\"count\":1,\"results\":[{\"id\":\"b-1\",\"latest_revision\":{"
                + "\"id\":\"b-1\",\"revision_id\":\"" + revisionId + "\",\"locked\":true,\"content\":{\"locked\":true,"
                + "\"files\":" + files + "}}}]}");
        return EnrolledDevice.execute(app, Map.of("command", "update_blueprint",
                "commandId", "c-" + revisionId, "blueprintRevisionId", revisionId, "applyAll", "true"));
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

    @Test
    public void contentStepIsPublishedBeforeTheProcessorCountsAsApplied() throws Exception {
        assertEquals("success", update("r-1", "[]"));

        // The states the content processor publishes, in the order it publishes them.
        List<String> states = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MultifunctionalProcessor")) {
            if (item.msg.startsWith("publishState: subject = ")) {
                states.add(item.msg.split(" ")[3]);
            }
        }
        assertEquals(List.of("CONTENT_PROCESSING_INITIATED", "BLUEPRINT_APPLIED"), states.subList(states.size() - 2, states.size()));
    }
}
