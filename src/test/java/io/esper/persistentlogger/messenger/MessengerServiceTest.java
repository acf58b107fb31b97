package io.esper.persistentlogger.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.analytics.core.AnalyticsManager;
import app.analytics.core.ConfigProvider;
import app.analytics.core.SyncTrigger;
import io.esper.analytics.db.AnalyticsDatabase;
import io.esper.analytics.db.EventCounter;
import io.esper.analytics.models.Event;
import io.esper.analytics.models.FailureBuilder;

import io.esper.logger.models.Log;
import io.esper.logger.models.LogLevel;

/**
 * The persistent logger service writes the lines its whitelisted clients send into filesDir/Logs, and stores the
 * analytics events they send in a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void whitelistedClientsLinesAndEventBatchesAreStoredAndOthersAreRefused() throws Exception {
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

        AnalyticsManager.Companion.initialize(service, new ConfigProvider() {
            public long getLong(Context c, String key, long d) { return d; }
            public String getString(Context c, String key, String d) { return d; }
            public int getInt(Context c, String key, int d) { return d; }
            public boolean getBoolean(Context c, String key, boolean d) { return d; }
            public EventCounter getDatabase(Context c) { throw new UnsupportedOperationException(); }
        }, new SyncTrigger() {
            public void triggerSync(Context c, ConfigProvider p) { }
            public boolean isSyncEnabled(Context c) { return false; }
        });
        Message batch = Message.obtain(null, 182);
        Bundle events = new Bundle();
        events.putParcelableArrayList("GoldenEyeMessagesToBeLogged", new ArrayList<Event>(List.of(
                new FailureBuilder("Net", "Sync", null).failureType("X").failureMessage("first").build(),
                new FailureBuilder("Net", "Sync", null).failureType("X").failureMessage("second").build())));
        batch.setData(events);
        // The worker is still busy (writing a log line, say) when the batch arrives.
        MessengerService.Companion.getOrCreateExecutor().submit(() -> { Thread.sleep(300); return null; });
        new Messenger(binder).send(batch);
        long stored = 0;
        for (int i = 0; i < 50 && stored < 2; i++) {
            Thread.sleep(100);
            stored = MessengerService.Companion.getOrCreateExecutor()
                    .submit(() -> AnalyticsDatabase.Companion.getDatabase(service).eventDao().countAll()).get();
        }
        assertEquals(2, stored);
    }

    /** A log parcel's last slot is read as a throwable; a value of another type is refused before it is read. */
    @Test
    public void logParcelReadsOnlyAThrowable() {
        Parcel parcel = Parcel.obtain();
        new Log(1L, "Sync", "upload failed", LogLevel.ERROR, new IllegalStateException("no network")).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("no network", Log.CREATOR.createFromParcel(parcel).getThrowable().getMessage());

        Parcel other = Parcel.obtain();
        other.writeLong(1L);
        other.writeString("Sync");
        other.writeString("upload failed");
        other.writeString(LogLevel.ERROR.name());
        other.writeSerializable(new Note());
        other.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> Log.CREATOR.createFromParcel(other));
        assertEquals(0, Note.reads);
        parcel.recycle();
        other.recycle();
    }

    static class Note implements Serializable {
        static int reads;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            reads++;
        }
    }

    @Test
    public void flushRequestWithoutReplyMessengerIsHandled() {
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        assertTrue(service.dispatchMessage(Message.obtain(null, 179)));
    }
}
