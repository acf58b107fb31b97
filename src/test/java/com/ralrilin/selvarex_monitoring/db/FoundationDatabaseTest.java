package com.ralrilin.selvarex_monitoring.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Foundation OTA events: stored by the SDK binder, read back for the device status report. */
@RunWith(RobolectricTestRunner.class)
public class FoundationDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Field f = FoundationDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FoundationDatabase.Companion.getInstance(context).close();
    }

    /** Room refuses the main thread, so each step runs on a worker. */
    private static <T> T onWorker(Callable<T> step) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(step).get();
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void storedEventsAreReadBackUpToTheLimit() throws Exception {
        FoundationOtaEventDao dao = FoundationDatabase.Companion.getInstance(context).getEventDao();
        List<FoundationOtaEvent> events = onWorker(() -> {
            dao.insertEvents(Arrays.asList(new FoundationOtaEvent(0, "DOWNLOADED", 100L, null),
                    new FoundationOtaEvent(0, "INSTALLED", 200L, "{\"build\":\"2\"}")));
            return dao.getEvents(10);
        });
        assertEquals(2, events.size());
        assertEquals("{\"build\":\"2\"}", events.get(1).getDetails());
        assertEquals(1, onWorker(() -> dao.getEvents(1)).size());

        List<FoundationOtaEvent> left = onWorker(() -> {
            dao.deleteEvents(events.subList(0, 1));
            return dao.getEvents(10);
        });
        assertEquals(1, left.size());
        assertEquals("INSTALLED", left.get(0).getType());
    }

    @Test
    public void versionOneDatabaseIsMigratedKeepingItsEvents() throws Exception {
        // A version 1 file has no details column.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Foundation.db"), null);
        v1.execSQL("CREATE TABLE FoundationOtaEvents (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type TEXT NOT NULL, createTimeStamp INTEGER NOT NULL)");
        v1.execSQL("INSERT INTO FoundationOtaEvents (type, createTimeStamp) VALUES ('REBOOTED', 42)");
        v1.setVersion(1);
        v1.close();

        List<FoundationOtaEvent> events = onWorker(
                () -> FoundationDatabase.Companion.getInstance(context).getEventDao().getEvents(10));

        assertEquals(1, events.size());
        assertEquals("REBOOTED", events.get(0).getType());
        assertEquals(42L, events.get(0).getCreateTimeStamp());
        assertNull(events.get(0).getDetails());
    }
}
