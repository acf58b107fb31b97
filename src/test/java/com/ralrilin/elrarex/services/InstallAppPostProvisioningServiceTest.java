package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import io.selvarex.commons.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A template app queued for after provisioning is downloaded, installed and taken off the pending list. */
@RunWith(RobolectricTestRunner.class)
public class InstallAppPostProvisioningServiceTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pendingTemplateAppIsDownloadedInstalledAndDequeued() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.setTelemetryEnabled(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[4096]);
            zip.closeEntry();
        }
        byte[] apk = bytes.toByteArray();
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        server.start();

        ApplicationInfo row = new ApplicationInfo();
        row.setPackageName("com.example.post");
        row.setApplicationName("Post");
        row.setVersionCode(3L);
        row.setMinSdkVersion("21");
        row.setInstallationRule("POST");
        row.setDefaultAppSource(ApplicationInfo.DefaultAppSource.template.name());
        row.setUrl(server.url("/apps/post.apk").toString());
        row.setHash(Base64.getUrlEncoder().withoutPadding()
                .encodeToString(MessageDigest.getInstance("SHA-256").digest(apk)));
        ApplicationInfoDaoWrapper.getInstance(app).insertApp(row);
        PrefsHelper.getPreferences(app, "postInstallationPref", Context.MODE_PRIVATE).edit()
                .putStringSet("postInstallationAppPackages", new HashSet<>(Collections.singleton("com.example.post")));
        for (int i = 0; i < 100 && pending(app).isEmpty(); i++) {
            Thread.sleep(20);
        }

        ServiceController<InstallAppPostProvisioningService> controller =
                Robolectric.buildService(InstallAppPostProvisioningService.class).create().startCommand(0, 1);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.post";
        installed.setLongVersionCode(3L);
        for (int i = 0; i < 200 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            // The system installs the package of a committed session before its result is delivered.
            if (!app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty()) {
                shadowOf(app.getPackageManager()).installPackage(installed);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(1, server.getRequestCount());
        assertEquals("/apps/post.apk", server.takeRequest().getPath());
        // The installed package is taken off the pending list, so a later start does not install it again.
        for (int i = 0; i < 100 && pending(app).contains("com.example.post"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(pending(app).isEmpty());
    }

    /** The packages still queued for installation after provisioning. */
    private static Set<String> pending(Context app) {
        Set<String> packages = PrefsHelper.getPreferences(app, "postInstallationPref", Context.MODE_PRIVATE)
                .getStringSetOrDefault("postInstallationAppPackages", null);
        return packages == null ? Collections.emptySet() : packages;
    }
}
