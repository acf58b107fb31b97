package com.ralrilin.command.executor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.testing.EnrolledDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reprovisioning wipes the app's data but keeps its logs and the reprovision state it has just saved. */
@RunWith(RobolectricTestRunner.class)
public class ReProvisionTest {

    @Test
    public void wipeKeepsLogFilesAndReprovisionState() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File log = new File(app.getFilesDir(), "Logs/app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "line".getBytes());
        File other = new File(app.getFilesDir(), "other.txt");
        Files.write(other.toPath(), "x".getBytes());
        File external = new File(app.getExternalFilesDir(null), "other.txt");
        Files.write(external.toPath(), "x".getBytes());

        new ReProvision(app).execute(Command.from(Map.of("command", "re_provision", "commandId", "c-1",
                "skipConfig", "true")), new AbstractExecuter.CallbackAdapter());

        // External files are cleared after the data directory.
        EnrolledDevice.await(() -> !external.exists());
        assertFalse(other.exists());
        assertTrue(log.exists());
        assertTrue(new File(app.getDataDir(), "shared_prefs/RE_PROVISION_PREFS.xml").exists());
    }
}
