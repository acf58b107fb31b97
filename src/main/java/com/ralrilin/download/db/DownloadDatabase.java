/*
 * Room database holding the Download table, opened once per process through getInstance. The first
 * call builds it under a lock. The build allows main-thread queries, upgrades version 1 to 2 with
 * MIGRATION_1_2, and wipes the data on any upgrade path that has no migration.
 */
package com.ralrilin.download.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class DownloadDatabase extends RoomDatabase {

    public abstract DownloadDao downloadDao();

    /**
     * The field is volatile so that a thread skipping the lock still sees a fully built instance.
     */
    private static volatile DownloadDatabase instance;
    private static final Object lock = new Object();

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Download ADD COLUMN `path` TEXT");
            database.execSQL("ALTER TABLE Download ADD COLUMN `localName` TEXT");
            // Columns added as NOT NULL need a DEFAULT so existing rows get a value. Old rows
            // become download type 1 with error code 0.
            database.execSQL("ALTER TABLE Download ADD COLUMN `downloadType` INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE Download ADD COLUMN `lastErrorCode` INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Download ADD COLUMN `contentHash` TEXT");
            database.execSQL("ALTER TABLE Download ADD COLUMN `contentLink` TEXT");
            database.execSQL("ALTER TABLE Download ADD COLUMN `contentJson` TEXT");
        }
    };

    public static DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls ignore their argument.
                    RoomDatabase.Builder<DownloadDatabase> builder = Room.databaseBuilder(context, DownloadDatabase.class, "download-database");
                    builder.allowMainThreadQueries();
                    builder.addMigrations(MIGRATION_1_2);
                    builder.fallbackToDestructiveMigration();
                    instance = builder.build();
                }
            }
        }
        return instance;
    }
}
