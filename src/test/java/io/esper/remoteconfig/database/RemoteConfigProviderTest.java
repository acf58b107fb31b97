package io.esper.remoteconfig.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigProviderTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Robolectric.setupContentProvider(RemoteConfigProvider.class, "io.esper.remoteconfig.RemoteConfigProvider");
        ContentValues row = new ContentValues();
        row.put("key", "esper.flag");
        row.put("value", "true");
        assertEquals(1, resolver.bulkInsert(RemoteConfigProvider.CONTENT_URI, new ContentValues[]{row}));
    }

    private int count() {
        try (Cursor cursor = resolver.query(RemoteConfigProvider.CONTENT_URI, new String[]{"value"}, "key=?", new String[]{"esper.flag"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void storedValueIsReadBackAndDeletedByThisApp() {
        try (Cursor cursor = resolver.query(RemoteConfigProvider.CONTENT_URI, new String[]{"value"}, "key=?", new String[]{"esper.flag"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(0));
        }
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), app.getPackageName());
        assertEquals(1, resolver.delete(RemoteConfigProvider.CONTENT_URI, null, null));
        assertEquals(0, count());
    }

    @Test
    public void otherCallersCannotDelete() {
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.example.other");
        assertEquals(0, resolver.delete(RemoteConfigProvider.CONTENT_URI, null, null));
        assertEquals(1, count());
    }
}
