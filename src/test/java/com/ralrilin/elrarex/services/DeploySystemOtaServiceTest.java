package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.Command;
import com.ralrilin.command.CommandDao;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.esper.otamanager.OTAUpdateService;

/** After the reboot, the OTA manager's status check decides whether the OTA command succeeded. */
@RunWith(RobolectricTestRunner.class)
public class DeploySystemOtaServiceTest {

    private Command.State checkAfterReboot(String targetVersion) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("io.esper.otamanager", "io.esper.otamanager.OTAUpdateService"),
                new OTAUpdateService().getBinder());
        CommandDao dao = SelvarexApplication.getDatabase().getCommandDao();
        long id = EnrolledDevice.storeCommand("DEPLOY_SYSTEM_OTA", Command.State.UnAcknowledged);

        Intent intent = new Intent(DeploySystemOtaService.ACTION_CHECK_STATUS_AFTER_REBOOT)
                .putExtra("commandId", id).putExtra("targetVersionNumber", targetVersion);
        Robolectric.buildService(DeploySystemOtaService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 50 && dao.getById(id).getState() != Command.State.Success
                && dao.getById(id).getState() != Command.State.Failure; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return dao.getById(id).getState();
    }

    @Test
    public void statusCheckReportsTheRebootedBuild() throws Exception {
        assertEquals(Command.State.Success, checkAfterReboot(Build.DISPLAY));
        assertEquals(Command.State.Failure, checkAfterReboot(Build.DISPLAY + "-next"));
    }
}
