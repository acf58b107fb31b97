package com.alviza.installer.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The updater asks the update server (a path set of the stand-in), downloads the APK and installs it, or refuses the agent's own APK signed otherwise. */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private final ManagementServer server = new ManagementServer();
    private final MockWebServer apkServer = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The updater keeps the first test's application; each test has its own.
        ReflectionHelpers.setStaticField(Updater.class, "instance", null);
        server.start();
        apkServer.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0})));
        apkServer.start();
        System.setProperty("update.server.url", server.baseUrl());
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"0\"}}");
        PrefsHelper.setTelemetryEnabled(true);
        EnrolledDevice.enrol(app, server);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("update.server.url");
        apkServer.shutdown();
        server.shutdown();
    }

    @Test
    public void helperUpdateFromVersionInfoIsDownloadedAndInstalled() throws Exception {
        PackageInfo helper = new PackageInfo();
        helper.packageName = "io.selvarex.helper";
        helper.setLongVersionCode(1L);
        shadowOf(app.getPackageManager()).installPackage(helper);
        server.put("/dpc-version-info", "{\"helperVersion\":2,\"helperDownloadUrl\":\"" + apkServer.url("/helper.apk") + "\"}");
        AtomicReference<String> result = new AtomicReference<>();
        Updater.getInstance(app).updateHelperApp(new Updater.LoggingUpdateListener() {
            @Override
            public void onFailure(Throwable throwable) {
                result.set(throwable.getMessage());
            }

            @Override
            public void onSuccess() {
                result.set("success");
            }
        });

        // Robolectric completes the committed session at once; the installer's result comes back by broadcast.
        EnrolledDevice.await(() -> result.get() != null);
        assertEquals("success", result.get());
        assertEquals("prod", server.requestsTo("/dpc-version-info").get(0).getRequestUrl().queryParameter("releaseChannel"));
        assertEquals("/helper.apk", apkServer.takeRequest().getPath());
    }

    @Test
    public void agentUpdateSignedOtherwiseIsNotInstalled() throws Exception {
        server.put("/application/", "{\"count\":1,\"results\":[{\"package_name\":\"io.selvarex.elrarex\",\"versions\":[{\"build_number\":\"99999999\",\"download_url\":\""
                + apkServer.url("/agent.apk") + "\"}]}]}");
        AtomicReference<String> result = new AtomicReference<>();
        CommandUtils.getDpcInterface().updateDpc(app, new AbstractExecuter.CallbackAdapter() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure(Throwable error) {
                result.set(error.getMessage());
            }
        });

        EnrolledDevice.await(() -> result.get() != null);
        assertEquals("DPC signature differs", result.get());
        assertEquals("Token token-1", server.requestsTo("/api/enterprise/e-1/application/").get(0).getHeader("Authorization"));
        assertEquals("/agent.apk", apkServer.takeRequest().getPath());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void agentUpdateRefusedForItsSignatureCanBeTriedAgain() throws Exception {
        apkServer.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0})));
        server.put("/application/", "{\"count\":1,\"results\":[{\"package_name\":\"io.selvarex.elrarex\",\"versions\":[{\"build_number\":\"99999999\",\"download_url\":\""
                + apkServer.url("/agent.apk") + "\"}]}]}");
        for (int attempt = 0; attempt < 2; attempt++) {
            AtomicReference<String> result = new AtomicReference<>();
            CommandUtils.getDpcInterface().updateDpc(app, new AbstractExecuter.CallbackAdapter() {
                @Override
                public void onFailure(Throwable error) {
                    result.set(error.getMessage());
                }
            });

            EnrolledDevice.await(() -> result.get() != null);
            // The second attempt downloads again instead of being refused as a duplicate.
            assertEquals("DPC signature differs", result.get());
        }
        assertEquals(2, apkServer.getRequestCount());
    }
}
