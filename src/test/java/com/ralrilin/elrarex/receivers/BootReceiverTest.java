package com.ralrilin.elrarex.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandDao;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On boot, a provisioned device reports the OTA command that waited for the new build. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void bootReportsThePendingOtaResult() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
        CommandDao dao = SelvarexApplication.getDatabase().getCommandDao();
        long id = EnrolledDevice.storeCommand("DEPLOY_SYSTEM_OTA", Command.State.InProgress);
        PrefsHelper.getPreferences(app, "OtaCommandPrefs", Context.MODE_PRIVATE).edit()
                .putLong("commandObjectId", id)
                .putString("deviceDisplayIdToCheck", Build.DISPLAY);
        EnrolledDevice.await(() -> PrefsHelper.getPreferences(app, "OtaCommandPrefs", Context.MODE_PRIVATE)
                .contains("deviceDisplayIdToCheck"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        EnrolledDevice.await(() -> dao.getById(id).getState() != Command.State.InProgress);
        assertEquals(Command.State.Success, dao.getById(id).getState());
    }
}
