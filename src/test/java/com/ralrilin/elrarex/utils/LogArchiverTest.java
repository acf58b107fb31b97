package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import app.logging2.Logger;

import io.esper.persistentlogger.messenger.MessengerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** The log archive the app's logger service writes for a fetch holds the app's log files. */
@RunWith(RobolectricTestRunner.class)
public class LogArchiverTest {

    @Test
    public void archiveHoldsTheLogFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host binds no service by itself: the app's logger service answers the app's bind here.
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), app.getPackageName());
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessengerService.class), service.onBind(new Intent()));
        shadowOf(Looper.getMainLooper()).idle();
        Logger.debug("LogArchiverTest", "a line for the archive");
        shadowOf(Looper.getMainLooper()).idle();

        CompletableFuture<File> archive = new CompletableFuture<>();
        LogArchiver.INSTANCE.getArchive(app, (success, logFile) -> archive.complete(logFile));
        File zip = archive.get(10, TimeUnit.SECONDS);

        File[] logs = new File(app.getFilesDir(), "Logs").listFiles((dir, name) -> name.endsWith(".log"));
        assertTrue(logs != null && logs.length > 0);
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            Collections.list(file.entries()).forEach(entry -> entries.add(new File(entry.getName()).getName()));
        }
        for (File log : logs) {
            assertTrue(log.getName(), entries.contains(log.getName()));
        }
    }
}
