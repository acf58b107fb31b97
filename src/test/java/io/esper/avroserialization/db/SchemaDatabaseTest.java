package io.esper.avroserialization.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema store opens at its declared version 3 and keeps the schemas stored at that version. */
@RunWith(RobolectricTestRunner.class)
public class SchemaDatabaseTest {

    @Test
    public void storeAtDeclaredVersionKeepsItsSchemas() {
        Context app = RuntimeEnvironment.getApplication();
        SchemaDatabase written = Room.databaseBuilder(app, SchemaDatabase.class, SchemasData.TABLE_NAME).build();
        SupportSQLiteDatabase file = written.getOpenHelper().getWritableDatabase();
        file.execSQL("INSERT INTO schema_data_table (schema_name, schemaRegistery_ID, SchemaString) VALUES ('Failure', 17, '{}')");
        file.setVersion(3);
        written.close();

        SchemaDatabase opened = SchemaDatabaseProvider.INSTANCE.getDatabase(app);
        try (Cursor count = opened.getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM schema_data_table")) {
            count.moveToFirst();
            assertEquals(1, count.getInt(0));
        }
        assertEquals(3, opened.getOpenHelper().getReadableDatabase().getVersion());
    }
}
