package com.ralrilin.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * The set-up the tests of a managed device share: the app is device owner and enrolled with the management server
 * stand-in as enterprise "e-1", auth token "token-1", device "device-1"; the bounded wait for what the app does on
 * its own threads; and a command run through its executor.
 */
public final class EnrolledDevice {
    private EnrolledDevice() {
    }

    /** Makes the app device owner, points its auth details at the server and waits until the device id reads back. */
    public static ComponentName enrol(Context app, ManagementServer server) throws InterruptedException {
        ComponentName admin = DpcUtils.getAdminComponent(app);
        ShadowDevicePolicyManager dpm = shadowOf(app.getSystemService(DevicePolicyManager.class));
        dpm.setActiveAdmin(admin);
        dpm.setDeviceOwner(admin);
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("enterpriseId", "e-1")
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        await(() -> "device-1".equals(CommonsUtils.getDeviceId(app)));
        return admin;
    }

    /**
     * As {@link #enrol}, for a device past provisioning in group "g-1": the updater's host is the server, which lists
     * no modules to update, and the first launch is over.
     */
    public static ComponentName enrolInGroup(Context app, ManagementServer server) throws InterruptedException {
        System.setProperty("update.server.url", server.baseUrl());
        server.put("/dpc-modules-info", "{\"io.esper.remoteviewer\":{\"version\":\"-1\"}}");
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("groupUrl", "api/enterprise/e-1/devicegroup/g-1");
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
        return enrol(app, server);
    }

    /** Runs the main looper and waits, thirty seconds at most (a loaded CI host is slow), until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Waits until the command at commandPath (e.g. "/api/command/c-1/") is reported a success. */
    public static void awaitSuccess(ManagementServer server, String commandPath) throws InterruptedException {
        await(() -> "Command Success".equals(server.stateOf(commandPath)));
    }

    /**
     * Runs the command's executor as the command processor does and waits for the outcome: "success", the reason of
     * a success with a reason, or the failure's message; null if none came.
     */
    public static String execute(Context app, Map<String, String> command) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        CommandProcessor.getInstance(app).runExecutor(Command.from(command), false, new AbstractExecuter.CallbackAdapter() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onSuccessWithReason(String reason) {
                result.set(reason);
            }

            @Override
            public void onFailure(Throwable error) {
                result.set(String.valueOf(error.getMessage()));
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Stores a simple command in the command table, as one received from the server is kept, and returns its id. */
    public static long storeCommand(String name, Command.State state) {
        Command command = new Command();
        command.setName(name);
        command.setType(Command.Type.Simple);
        command.setState(state);
        return SelvarexApplication.getDatabase().getCommandDao().insert(command);
    }

    /** Installs a package with one launcher activity, packageName + ".Main", as the user's apps are installed. */
    public static void installLaunchableApp(Context app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Marks the device provisioned as enrolment leaves it, with no server behind it, and waits until the app reads it so. */
    public static void provision(Context app) throws InterruptedException {
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", "http://localhost").putString("enterpriseId", "e-1")
                .putString("authToken", "t-1").putString("userIdUrl", "u-1");
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false);
        await(() -> DpcUtils.isProvisioned(app));
        assertTrue("the device did not read back as provisioned", DpcUtils.isProvisioned(app));
    }
}
