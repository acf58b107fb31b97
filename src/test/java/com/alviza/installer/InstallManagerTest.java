package com.alviza.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandDao;
import com.ralrilin.elrarex.database.ApplicationInfoDaoWrapper;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app is downloaded, its SHA-256 checked, installed through a PackageInstaller session and reported to
 * the caller and the app table; a bad hash, a failing download or a downgrade the device cannot make is
 * reported instead; an uninstall is reported once the package is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String install(String packageName, String hash, MockResponse... responses) throws Exception {
        return install(packageName, hash, -1L, responses);
    }

    private String install(String packageName, String hash, long commandId, MockResponse... responses) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.setTelemetryEnabled(true);
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
        server.start();
        PackageInfo older = new PackageInfo();
        older.packageName = packageName;
        older.setLongVersionCode(2L);
        shadowOf(app.getPackageManager()).installPackage(older);
        ApplicationInfo info = new ApplicationInfo();
        info.setPackageName(packageName);
        info.setApplicationName("Sample");
        info.setVersionCode(3L);
        info.setMinSdkVersion("21");
        info.setUrl(server.url("/apps/sample.apk").toString());
        info.setHash(hash);
        AtomicReference<String> result = new AtomicReference<>();
        new InstallManager(app, 0, info, recorder(result), commandId).run();

        // Robolectric completes a committed session at once; its INSTALL_COMPLETE goes through the main looper.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    /** A caller's callback that keeps the result: "success" or the failure message. */
    private static InstallManager.InstallCallback recorder(AtomicReference<String> result) {
        return new InstallManager.InstallCallback() {
            @Override public void onStarted() { }
            @Override public void onProgress(int progress) { }
            @Override public void onFailure(String message) { result.set(message); }
            @Override public void onSuccess() { result.set("success"); }
        };
    }

    /** An APK-like zip over 512 KiB, so its download reports progress before it completes. */
    private static byte[] apk() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            byte[] content = new byte[600_000];
            new java.util.Random(1).nextBytes(content);
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The APK's SHA-256 in the URL-safe Base64 form that the install command carries. */
    private static String hashOf(byte[] apk) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(apk));
    }

    @Test
    public void downloadedApkIsInstalledThroughSessionAndReported() throws Exception {
        byte[] apk = apk();
        String hash = hashOf(apk);

        // Slowed down so that the progress reported past 512 KiB comes well before the end.
        assertEquals("success", install("com.example.sample", hash,
                new MockResponse().setBody(new Buffer().write(apk)).throttleBody(128 * 1024, 200, TimeUnit.MILLISECONDS)));
        assertEquals("/apps/sample.apk", server.takeRequest().getPath());
        ApplicationInfo stored = ApplicationInfoDaoWrapper.getInstance(RuntimeEnvironment.getApplication()).getAppInfo("com.example.sample");
        assertEquals(hash, stored.getHash());
    }

    @Test
    public void apkServedWithoutContentLengthIsInstalled() throws Exception {
        byte[] apk = apk();
        String hash = hashOf(apk);

        // A chunked response carries no Content-Length, so the download's total size stays unknown.
        assertEquals("success", install("com.example.chunked", hash,
                new MockResponse().setChunkedBody(new Buffer().write(apk), 64 * 1024)));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void hashMismatchFailsWithoutInstalling() throws Exception {
        CommandDao commands = SelvarexApplication.getDatabase().getCommandDao();
        long commandId = EnrolledDevice.storeCommand("INSTALL", Command.State.Acknowledged);

        assertEquals("Integrity check of Sample failed", install("com.example.other", "not-the-hash", commandId, new MockResponse().setBody(new Buffer().write(apk()))));
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        assertEquals(Command.State.Failure, commands.getById(commandId).getState());
    }

    @Test
    public void downloadFailingThreeTimesIsReported() throws Exception {
        MockResponse missing = new MockResponse().setResponseCode(404);
        assertEquals("Download of Sample failed: http status = Client Error",
                install("com.example.missing", "any", missing, missing, missing, missing));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void newerInstalledVersionIsNotDowngradedWithoutSupervisorShell() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo newer = new PackageInfo();
        newer.packageName = "com.example.newer";
        newer.setLongVersionCode(5L);
        shadowOf(app.getPackageManager()).installPackage(newer);
        ApplicationInfo info = new ApplicationInfo();
        info.setPackageName("com.example.newer");
        info.setApplicationName("Sample");
        info.setVersionCode(3L);
        info.setMinSdkVersion("21");
        info.setApkPath(new java.io.File(app.getCacheDir(), "older.apk").getPath());
        AtomicReference<String> result = new AtomicReference<>();
        new InstallManager(app, 0, info, recorder(result), -1L).run();

        assertEquals("Sample cannot be downgraded", result.get());
        assertTrue(app.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void uninstallGoesThroughPackageInstallerAndReportsOnRemoval() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo present = new PackageInfo();
        present.packageName = "com.example.gone";
        shadowOf(app.getPackageManager()).installPackage(present);
        ComponentName admin = DpcUtils.getAdminComponent(app);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(admin);
        ApplicationInfo info = new ApplicationInfo();
        info.setPackageName("com.example.gone");
        AtomicReference<String> result = new AtomicReference<>();
        new InstallManager(app, 1, info, recorder(result), -1L).run();

        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.gone"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("success", result.get());
    }
}
