package app.shellcommand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alviza.installer.InstallManager;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;

import app.supervisor.bridge.ShellPackage;
import io.esper.supervisorshell.ShellCmdExecutorService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downgrade install runs "pm install -r -d" on the supervisor shell app, with its time-out and cancel token, and the shell's answer reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class ShellCommandTest {

    private static PackageInfo pkg(String name, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void downgradeRunsOnSupervisorShellAndReports() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo shellApp = pkg(ShellPackage.getShellPackageName(), 1);
        shellApp.applicationInfo.uid = 2000;
        shellApp.applicationInfo.metaData = new Bundle();
        shellApp.applicationInfo.metaData.putInt("app_downgrade_supported", 1);
        shadowOf(app.getPackageManager()).installPackage(shellApp);
        ShellCmdExecutorService shell = new ShellCmdExecutorService();
        shell.answer = command -> {
            shadowOf(app.getPackageManager()).installPackage(pkg("com.example.kiosk", 3));
            return "Success";
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ShellPackage.getShellPackageName(), "io.esper.supervisorshell.ShellCmdExecutorService"),
                shell.onBind(null));
        shadowOf(app.getPackageManager()).installPackage(pkg("com.example.kiosk", 5));
        File apk = new File(app.getCacheDir(), "kiosk.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 5, 6});

        ApplicationInfo info = new ApplicationInfo();
        info.setPackageName("com.example.kiosk");
        info.setApplicationName("Kiosk");
        info.setVersionCode(3L);
        info.setMinSdkVersion("21");
        info.setApkPath(apk.getPath());
        AtomicReference<String> result = new AtomicReference<>();
        new InstallManager(app, 0, info, new InstallManager.InstallCallback() {
            @Override public void onStarted() { }
            @Override public void onProgress(int progress) { }
            @Override public void onFailure(String message) { result.set(message); }
            @Override public void onSuccess() { result.set("success"); }
        }, -1L).run();
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("pm install -r -d " + apk.getPath(), shell.command);
        assertEquals(120_000L, shell.timeout);
        assertEquals("com.example.kiosk", shell.cancelToken);
        assertEquals("success", result.get());
    }
}
