package com.ralrilin.elrarex.database.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.ralrilin.command.Command;
import com.ralrilin.elrarex.database.ElraRexDatabase;

import app.telemetry.data.ContentProviderDeviceDataRepository;
import io.esper.telemetry.db.DeviceDataEntity;
import io.esper.telemetry.models.DeviceData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Field f = ElraRexDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void commandProviderInsertsQueriesUpdatesAndDeletes() {
        Robolectric.setupContentProvider(CommandContentProvider.class, "io.esper.command.provider");
        Uri table = Uri.parse("content://io.esper.command.provider/Command");
        Command command = new Command();
        command.setCommandId("c1");
        command.setType(Command.Type.Simple);
        command.setState(Command.State.UnAcknowledged);
        ContentValues values = new ContentValues();
        values.put("Command", new Gson().toJson(command));
        Uri inserted = resolver.insert(Uri.withAppendedPath(table, "subgroup/any"), values);

        command.setId(Long.parseLong(inserted.getLastPathSegment()));
        command.setState(Command.State.Acknowledged);
        values.put("Command", new Gson().toJson(command));
        assertEquals(1, resolver.update(table, values, null, null));
        try (Cursor cursor = resolver.query(table, new String[]{"commandId", "state"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("c1", cursor.getString(0));
            assertEquals("Acknowledged", cursor.getString(1));
        }
        assertEquals(1, resolver.delete(table, null, null));
    }

    @Test
    public void sharedDataProviderReturnsTheStoredItemAndCountsItsUpdate() {
        Robolectric.setupContentProvider(EsperSharedDataContentProvider.class, EsperSharedDataContentProvider.AUTHORITY);
        Uri item = Uri.parse(EsperSharedDataContentProvider.URL + "/group/key");
        ContentValues values = new ContentValues();
        values.put("dataGroup", "group");
        values.put("dataKey", "key");
        values.put("dataValue", "value");
        resolver.insert(item, values);
        try (Cursor cursor = resolver.query(item, null, null, new String[]{"group", "key"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("value", cursor.getString(cursor.getColumnIndexOrThrow("dataValue")));
        }
        values.put("dataValue", "changed");
        assertEquals(1, resolver.update(item, values, null, null));
    }

    /** Another app reaches the telemetry rows through the provider (off the main thread, as Room asks): stored, listed, marked synced. */
    @Test
    public void telemetryProviderServesTheTelemetryTable() throws Exception {
        Robolectric.setupContentProvider(DeviceDataEntityContentProvider.class, "io.esper.telemetry.provider");
        ContentProviderDeviceDataRepository store = new ContentProviderDeviceDataRepository(RuntimeEnvironment.getApplication());
        DeviceData data = new DeviceData(1000L, null, 5, Map.of(), "scanner_stats", "device", "agent");
        ExecutorService caller = Executors.newSingleThreadExecutor();
        long id = caller.submit(() -> store.insert(new DeviceDataEntity(1000L, 5, data, "meta", "telemetry", 0, false))).get();

        assertEquals(1L, (long) caller.submit(store::getPendingCount).get());
        assertEquals(id, caller.submit(() -> store.getDataToBeSynced(List.of(5)).get(0).getId()).get().longValue());
        assertEquals(1, (int) caller.submit(() -> store.markSynced((int) id)).get());
        assertEquals(0L, (long) caller.submit(store::getPendingCount).get());
        caller.shutdown();
    }

    /** Cleaning up a type's rows older than a sent one keeps the rows not yet synced. */
    @Test
    public void telemetryCleanupKeepsUnsyncedRows() throws Exception {
        Robolectric.setupContentProvider(DeviceDataEntityContentProvider.class, "io.esper.telemetry.provider");
        ContentProviderDeviceDataRepository store = new ContentProviderDeviceDataRepository(RuntimeEnvironment.getApplication());
        DeviceData data = new DeviceData(1000L, null, 5, Map.of(), "scanner_stats", "device", "agent");
        ExecutorService caller = Executors.newSingleThreadExecutor();
        long older = caller.submit(() -> store.insert(new DeviceDataEntity(1000L, 5, data, "meta", "telemetry", 0, false))).get();
        long newer = caller.submit(() -> store.insert(new DeviceDataEntity(2000L, 5, data, "meta", "telemetry", 0, false))).get();

        caller.submit(() -> store.deleteSyncedBefore(5, 2000L)).get();
        assertEquals(2L, (long) caller.submit(store::getPendingCount).get());
        // the rows, once synced, go; the table is left as it was
        caller.submit(() -> store.markSynced((int) older) + store.markSynced((int) newer)).get();
        assertEquals(2, (int) caller.submit(() -> store.deleteSyncedBefore(5, 3000L)).get());
        caller.shutdown();
    }
}
