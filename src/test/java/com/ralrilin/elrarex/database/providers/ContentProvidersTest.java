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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
    public void sharedDataProviderReturnsTheStoredItem() {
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
    }
}
