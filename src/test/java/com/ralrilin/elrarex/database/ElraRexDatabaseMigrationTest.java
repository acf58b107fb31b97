package com.ralrilin.elrarex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralrilin.command.Command;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElraRexDatabaseMigrationTest {

    private static int columnCount(SupportSQLiteDatabase db, String table) {
        try (Cursor cursor = db.query("PRAGMA table_info(" + table + ")")) {
            return cursor.getCount();
        }
    }

    @Test
    public void versionSixteenFileIsUpgradedKeepingItsRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ElraRexDatabaseTest.resetInstance(ElraRexDatabase.class);
        ElraRexDatabase db = ElraRexDatabase.getInstance(context);
        Command command = new Command();
        command.setCommandId("kept");
        command.setType(Command.Type.Simple);
        command.setState(Command.State.Acknowledged);
        db.commandDao().insert(command);
        // Turn the file back into version 16: no WifiAp, no BackupBlueprintField, no Room identity.
        SupportSQLiteDatabase raw = db.getOpenHelper().getWritableDatabase();
        raw.execSQL("DROP TABLE WifiAp");
        raw.execSQL("DROP TABLE BackupBlueprintField");
        raw.execSQL("DROP TABLE room_master_table");
        raw.setVersion(16);
        db.close();

        ElraRexDatabaseTest.resetInstance(ElraRexDatabase.class);
        db = ElraRexDatabase.getInstance(context);
        assertEquals("kept", db.commandDao().getAll().get(0).getCommandId());
        raw = db.getOpenHelper().getWritableDatabase();
        assertEquals(19, raw.getVersion());
        assertEquals(10, columnCount(raw, "WifiAp"));
        assertEquals(9, columnCount(raw, "BackupBlueprintField"));
        assertTrue(db.getBackupDao().getAllBackupFields().isEmpty());
        db.close();
    }
}
