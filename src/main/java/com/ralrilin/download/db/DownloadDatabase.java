package com.ralrilin.download.db;

import android.content.Context;

import androidx.room.k_2;
import androidx.room.l_2;

public abstract class DownloadDatabase extends l_2 {

    public abstract DownloadDao downloadDao();

    private static DownloadDatabase instance;
    private static final Object lock = new Object();

    /**
     * Upgrades version 1 files by adding columns. SQLite needs a DEFAULT to add a NOT NULL column,
     * so existing rows get downloadType 1 and lastErrorCode 0. The result must match the column
     * list checked in DownloadDatabase_Impl.
     */
    private static final androidx.room.u.a MIGRATION_1_2 = new androidx.room.u.a(1, 2) {
        @Override
        public void a(f.t.a.b database) {
            database.execSQL("ALTER TABLE Download ADD COLUMN `path` TEXT");
            database.execSQL("ALTER TABLE Download ADD COLUMN `localName` TEXT");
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
                    // This is the database file name; changing it opens a new, empty database.
                    l_2.a builder = k_2.a(context, DownloadDatabase.class, "download-database");
                    builder.c();
                    builder.b(MIGRATION_1_2);
                    builder.e();
                    instance = (DownloadDatabase) builder.d();
                }
            }
        }
        return instance;
    }
}
