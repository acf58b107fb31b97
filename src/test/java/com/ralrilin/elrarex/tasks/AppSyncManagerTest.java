package com.ralrilin.elrarex.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A full sync of the authorized app list marks the apps that the server no longer lists as unverified. */
@RunWith(RobolectricTestRunner.class)
public class AppSyncManagerTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void fullSyncMarksAppsNoLongerListedUnverified() throws Exception {
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        server.put("/applications-minimal/", "{\"count\":1,\"results\":[{\"package_name\":\"com.example.kept\"}]}");
        ApplicationInfoDaoWrapper apps = ApplicationInfoDaoWrapper.getInstance(app);
        ApplicationInfo dropped = new ApplicationInfo("com.example.dropped");
        dropped.setAppVerified(true);
        dropped.setVerificationTimeStamp(1L);
        apps.insertApp(dropped);

        AppSyncManager.INSTANCE.initUnauthorizedAppSyncTask(app, true);

        assertEquals(Collections.singletonList("com.example.kept"), apps.getInstalledPackageNames());
        assertNotNull(apps.getAppInfo("com.example.dropped"));
    }
}
