package com.ralrilin.command.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A content sync fetches the file's info from the server, then downloads the file it names. */
@RunWith(RobolectricTestRunner.class)
public class SyncContentTest {
    private final ManagementServer server = new ManagementServer();
    private final MockWebServer files = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        files.shutdown();
    }

    @Test
    public void downloadThatStaysForbiddenFailsAfterThreeRefetches() throws Exception {
        server.start();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(403);
            }
        });
        files.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        server.put("/content/c-5", "{\"download_url\":\"" + files.url("/a.txt") + "\",\"name\":\"a.txt\","
                + "\"kind\":\"text/plain\",\"hash\":\"h-1\"}");

        String result = EnrolledDevice.execute(app, Map.of("command", "sync_content", "commandId", "c-1",
                "contentLink", "content/c-5", "contentDestinationPath", "files", "contentDestinationType", "internal"));

        assertTrue(result, result != null && result.startsWith("http status"));
        assertEquals(4, files.getRequestCount());
    }
}
