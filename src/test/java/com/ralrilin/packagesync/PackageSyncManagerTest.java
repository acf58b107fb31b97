package com.ralrilin.packagesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first sync resets the server's list, deletes the app that went away and posts the one installed. */
@RunWith(RobolectricTestRunner.class)
public class PackageSyncManagerTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void firstSyncDeletesRemovedAppsAndPostsInstalledOnes() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        EnrolledDevice.installLaunchableApp(app, "com.example.kept");
        ApplicationInfo gone = new ApplicationInfo("com.example.gone");
        gone.setAppInstalled(true);
        ApplicationInfoDaoWrapper.getInstance(app).saveOrUpdateApp(gone);

        AtomicReference<String> result = new AtomicReference<>();
        PackageSyncManager.getInstance().syncPendingAsync(new SyncCallback.DefaultSyncCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }
        });

        assertEquals("success", result.get());
        List<RecordedRequest> deletes = server.requestsTo("/api/enterprise/e-1/device/device-1/app/");
        assertEquals("DELETE", deletes.get(0).getMethod());
        assertEquals(null, deletes.get(0).getRequestUrl().queryParameter("package_names"));
        assertEquals("com.example.gone,", deletes.get(1).getRequestUrl().queryParameter("package_names"));
        assertEquals("partial", deletes.get(2).getRequestUrl().queryParameter("action"));
        assertTrue(deletes.get(2).getBody().readUtf8().contains("com.example.kept"));
    }
}
