package io.esper.persistentlogger.messenger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import io.esper.logger.models.Log;
import io.esper.logger.models.LogLevel;

/** The persistent logger service writes the lines its whitelisted clients send into filesDir/Logs. */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void whitelistedClientsLinesAreWrittenAndOthersAreRefused() throws Exception {
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        shadowOf(service.getPackageManager()).setNameForUid(Binder.getCallingUid(), "com.example.stranger");
        assertNull(service.onBind(new Intent()));

        shadowOf(service.getPackageManager()).setNameForUid(Binder.getCallingUid(), "io.selvarex.elrarex");
        IBinder binder = service.onBind(new Intent());
        assertNotNull(binder);
        Message msg = Message.obtain(null, 176);
        Bundle data = new Bundle();
        data.putParcelable("MessageToBeLogged",
                new Log(System.currentTimeMillis(), "BootReceiver", "device booted", LogLevel.INFO, null));
        msg.setData(data);
        new Messenger(binder).send(msg);

        String written = "";
        for (int i = 0; i < 50 && !written.contains("device booted"); i++) {
            Thread.sleep(100);
            MessengerService.Companion.getOrCreateExecutor().submit(() -> { }).get();
            MessengerService.Companion.getLogger().flush();
            written = "";
            File[] files = new File(service.getFilesDir(), "Logs").listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile()) written += new String(Files.readAllBytes(f.toPath()));
            }
        }
        assertTrue(written, written.contains("device booted"));
    }
}
