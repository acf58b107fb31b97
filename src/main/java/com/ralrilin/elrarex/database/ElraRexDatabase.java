/*
 * Defines the app's Room database: it exposes the DAOs, builds one shared instance, and carries an
 * existing on-disk schema forward from version 1 to 19 through hand-written migrations. Callers
 * reach it through getInstance or getDatabase. The first call builds the database under a lock,
 * and every later call returns that same object. Room opens the file and runs the needed
 * migrations in version order. Some migrations also act outside SQL: they move preferences, move
 * app lists or start a package sync. If no migration path exists, or the version goes down, the
 * builder wipes the tables and recreates them.
 */
package com.ralrilin.elrarex.database;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.CommandDao;
import com.ralrilin.commandstatus.CommandStatusDao;
import com.ralrilin.blueprint.dao.BackupBlueprintFieldDao;
import com.ralrilin.blueprint.dao.BlueprintFieldDao;
import com.ralrilin.blueprint.dao.WifiApDao;
import com.ralrilin.packagesync.PackageSyncManager;
import com.ralrilin.elrarex.database.dao.ApplicationDao;
import com.ralrilin.elrarex.database.dao.EsperSharedDataDao;
import com.ralrilin.elrarex.database.dao.FileDetailsDao;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.metrics.MetricsDao;

import io.selvarex.commons.EsperSharedDataHelper;

import app.logging2.Logger;

/**
 * Room's generated subclass implements each abstract getter. The alias methods below only forward
 * to these getters.
 */
public abstract class ElraRexDatabase extends RoomDatabase {

    public abstract CommandStatusDao getCommandStatusDao();
    public abstract CommandDao getCommandDao();
    public abstract ApplicationDao getApplicationDao();
    public abstract EsperSharedDataDao getEsperSharedDataDao();
    public abstract FileDetailsDao getFileDetailsDao();
    public abstract WifiApDao getBlueprintWifiDao();
    public abstract BackupBlueprintFieldDao getBackupDao();
    public abstract BlueprintFieldDao getBlueprintDao();
    public abstract MetricsDao getMetricsDao();

    // The names the callers use for the DAOs above.
    public CommandStatusDao commandStatusDao() { return getCommandStatusDao(); }
    /**
     * pendingDao and commandStatusDao give back the same getter's result, so changing that getter
     * changes both names.
     */
    public CommandStatusDao pendingDao() { return getCommandStatusDao(); }
    public CommandDao commandDao() { return getCommandDao(); }
    public ApplicationDao applicationDao() { return getApplicationDao(); }
    public ApplicationDao applicationInfoDao() { return getApplicationDao(); }
    public EsperSharedDataDao esperSharedDataDao() { return getEsperSharedDataDao(); }
    public FileDetailsDao fileDetailsDao() { return getFileDetailsDao(); }
    public FileDetailsDao fileInfoDao() { return getFileDetailsDao(); }
    /**
     * getWifiApDao and getDao both forward to getBlueprintWifiDao.
     */
    public WifiApDao getWifiApDao() { return getBlueprintWifiDao(); }
    public WifiApDao getDao() { return getBlueprintWifiDao(); }
    public BlueprintFieldDao blueprintDao() { return getBlueprintDao(); }
    public BlueprintFieldDao blueprintFieldDao() { return getBlueprintDao(); }
    public BackupBlueprintFieldDao backupBlueprintDao() { return getBackupDao(); }

    /**
     * Same singleton as getInstance; the context is used only when the instance is built for the
     * first time.
     */
    public static ElraRexDatabase getDatabase(final Context context) {
        return getInstance(context);
    }

    /**
     * Stays null until the first getInstance call and is never cleared here, so the process keeps
     * one database object.
     */
    private static ElraRexDatabase instance;
    /**
     * Monitor that makes the null check and the build one step. Without it, two threads calling at
     * the same time could each build a separate database.
     */
    private static final Object lock = new Object();

    /**
     * Creates CommandStatus. IF NOT EXISTS lets the statement run harmlessly if the table is
     * already there. Room checks the result against its entities, so column types and nullability
     * here must match them exactly.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `CommandStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commandUrl` TEXT, `commandName` TEXT, `success` INTEGER NOT NULL, `reason` TEXT, `syncAttempts` INTEGER NOT NULL)");
        }
    };

    /**
     * Adds the Command table used by CommandDao, with both error counters non-null integers.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS Command (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commandId` TEXT, `name` TEXT, `url` TEXT, `type` TEXT, `params` TEXT, `state` TEXT, `failureReason` TEXT, `cloudErrorCount` INTEGER NOT NULL, `networkErrorCount` INTEGER NOT NULL)");
        }
    };

    /**
     * PackageIdentity is keyed by packageName. Migration 6 to 7 later folds it into
     * ApplicationInfo and drops it.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS PackageIdentity (`packageName` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `hash` TEXT, PRIMARY KEY(`packageName`))");
        }
    };

    /**
     * PackageSyncStatus holds one pending flag per package. Like PackageIdentity, it is merged
     * into ApplicationInfo at version 7.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS PackageSyncStatus (`packageName` TEXT NOT NULL, `synchronizationPending` INTEGER NOT NULL, PRIMARY KEY(`packageName`))");
        }
    };

    /**
     * ADD COLUMN leaves commandTopicBase NULL for every existing command row.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Command ADD COLUMN `commandTopicBase` TEXT");
        }
    };

    /**
     * Merges the two per-package tables into ApplicationInfo. The order matters: the tables are
     * dropped only after their data has been copied.
     */
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATE", "migrating 6 to 7");
            database.execSQL("CREATE TABLE IF NOT EXISTS `ApplicationInfo` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `packageName` TEXT UNIQUE, `versionCode` INTEGER, `url` TEXT UNIQUE, `hash` TEXT, `synchronizationPending` INTEGER, `installationRule` TEXT, `isAppInstalled` INTEGER, `isAppVerified` INTEGER, `verificationTimeStamp` INTEGER, `appVersionId` TEXT, `isGPlay` INTEGER, `googleProductId` TEXT, `productId` TEXT, `applicationId` TEXT, `versionName` TEXT, `hashString` TEXT, `downloadUrl` TEXT, `apkPath` TEXT, `minSdkVersion` TEXT, `releaseName` TEXT, `iconUrl` TEXT, `isInstalled` INTEGER, `applicationName` TEXT)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ApplicationInfo_packageName_url` ON ApplicationInfo (`packageName`, `url`)");
            // Clears any rows left in an ApplicationInfo table that already existed, so the copy
            // below starts from nothing.
            database.execSQL("DELETE FROM ApplicationInfo");
            // Rows come only from PackageSyncStatus, so a package that exists only in
            // PackageIdentity is not carried over.
            database.execSQL("INSERT INTO ApplicationInfo (`packageName`, `synchronizationPending`) SELECT `packageName`, `synchronizationPending` from PackageSyncStatus");
            // Each correlated subquery looks up the row with the same packageName. For example,
            // sync row ("a", 1) and identity row ("a", 5, "h") give versionCode 5 and hash "h". A
            // package with no identity row gets NULL in both.
            database.execSQL("UPDATE ApplicationInfo SET versionCode = (SELECT PackageIdentity.versionCode FROM PackageIdentity WHERE PackageIdentity.packageName = ApplicationInfo.packageName), hash = (SELECT PackageIdentity.hash FROM PackageIdentity WHERE PackageIdentity.packageName = ApplicationInfo.packageName)");
            database.execSQL("DROP TABLE IF EXISTS PackageIdentity");
            database.execSQL("DROP TABLE IF EXISTS PackageSyncStatus");
        }
    };

    /**
     * The primary key on (dataKey, dataGroup) lets the same key appear once in each group.
     */
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS EsperSharedData (dataKey TEXT NOT NULL, dataValue TEXT, dataGroup TEXT NOT NULL, cacheGroup TEXT, PRIMARY KEY(dataKey,dataGroup))");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EsperSharedData_dataGroup_dataKey` ON EsperSharedData (`dataGroup`, `dataKey`)");
            // Runs after the table exists, so the helper can write the old preference values into
            // it. It uses the application context because Room passes none to a migration.
            new EsperSharedDataHelper(SelvarexApplication.getContext()).migratePreferencesToDb();
        }
    };

    /**
     * Adds fifteen nullable columns to ApplicationInfo, then swaps the combined unique index for
     * two separate ones.
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `defaultAppSource` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `defaultAppState` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `appState` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `permissions` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `isWhitelisted` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `uninstallable` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `dataClearable` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `cacheClearable` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `installerPackage` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `device` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `identityHash` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `isInternal` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `isLaunchable` INTEGER");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `availableVersionCodes` TEXT");
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `splitApkPaths` TEXT");
            // After this step, packageName and url must each be unique on their own, not just as a
            // pair. SQLite refuses to build a unique index over existing duplicates.
            database.execSQL("DROP INDEX IF EXISTS `index_ApplicationInfo_packageName_url`");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ApplicationInfo_packageName` ON ApplicationInfo (`packageName`)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ApplicationInfo_url` ON ApplicationInfo (`url`)");
            // Called after the columns exist, so the app lists it moves can fill them.
            ApplicationInfoDaoWrapper.getInstance(SelvarexApplication.getContext()).migrateAppListsToDB();

        }
    };

    /**
     * Room picks the migration that jumps furthest from the current version, so a database at 9
     * goes straight to 12 with this one step.
     */
    private static final Migration MIGRATION_9_12 = new Migration(9, 12) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            createBlueprintFieldSchema(database);
        }
    };

    /**
     * Makes no schema change: a database at version 10 is simply relabelled 12.
     */
    private static final Migration MIGRATION_10_12 = new Migration(10, 12) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            // nothing to migrate
        }
    };

    /**
     * Shared by migrations 9 to 12 and 11 to 12. The BlueprintField statements are guarded by IF
     * NOT EXISTS, but the final ALTER is not. This helper must therefore run only on an
     * ApplicationInfo table that lacks appVersionUrl.
     */
    private static void createBlueprintFieldSchema(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS 'BlueprintField' ('id' INTEGER PRIMARY KEY NOT NULL, 'name_of_field' TEXT NOT NULL, 'value' TEXT, 'type' INTEGER, 'clazz' TEXT, 'section' TEXT, 'processor' TEXT, 'locked' INTEGER)");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlueprintField_id` ON BlueprintField (`id`)");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlueprintField_name_of_field` ON BlueprintField (`name_of_field`)");
        database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `appVersionUrl` TEXT");
    }

    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            createBlueprintFieldSchema(database);
        }
    };

    /**
     * Existing blueprint fields get NULL for field_error_message.
     */
    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "migrating 12 to 13");
            database.execSQL("ALTER TABLE BlueprintField ADD COLUMN `field_error_message` TEXT");
        }
    };

    /**
     * Marks the kiosk app in ApplicationInfo and queues it for sync.
     */
    private static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "migrating 13 to 14");
            // SQLite rejects adding a NOT NULL column without a default. DEFAULT 0 also leaves
            // every existing app unmarked.
            database.execSQL("ALTER TABLE ApplicationInfo ADD COLUMN `isKioskApp` INTEGER NOT NULL DEFAULT 0");
            // Matches a packageName against every KIOSK_APP_NAME value in EsperSharedData,
            // whatever its group, so more than one row can be marked.
            database.execSQL("UPDATE ApplicationInfo SET isKioskApp = 1 WHERE packageName IN (SELECT dataValue from EsperSharedData WHERE dataKey = 'KIOSK_APP_NAME')");
            // Must come after the step above, because it selects rows by the isKioskApp flag just
            // set.
            database.execSQL("UPDATE ApplicationInfo SET synchronizationPending = 1 WHERE isKioskApp = 1");
            // The sync is handed to the default executor, so the migration does not wait for it.
            ExecutorUtils.runDefault(() -> PackageSyncManager.getInstance().syncPendingQuietly());
        }
    };

    /**
     * Existing commands get 0 for resumeAfterReboot; the default also meets the NOT NULL rule.
     */
    private static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "Migrating from 14 to 15");
            database.execSQL("ALTER TABLE Command ADD COLUMN `resumeAfterReboot` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * FileInfo is keyed by file_id, and localCopySavedPath is its only nullable column.
     */
    private static final Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "Migrating from 15 to 16");
            database.execSQL("CREATE TABLE IF NOT EXISTS `FileInfo` (`file_id` TEXT NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `url` TEXT NOT NULL, `isDownloaded` INTEGER NOT NULL, `sourceType` TEXT NOT NULL, `doesLocalCopyExist`  INTEGER NOT NULL, `localCopySavedPath` TEXT, PRIMARY KEY(`file_id`))");
        }
    };

    /**
     * wifiSsid is the primary key, so each SSID can be stored only once.
     */
    private static final Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "Migrating from 16 to 17");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'WifiAp' ('wifiSsid' TEXT PRIMARY KEY NOT NULL, 'wifiPassword' TEXT, 'wifiSecurityType' TEXT, 'wifiPhase2Auth' TEXT, 'wifiEapMethod' TEXT, 'identity' TEXT, 'anonymousIdentity' TEXT, 'domain' TEXT, 'hidden' INTEGER)");
        }
    };

    /**
     * Adds the signal strength column to the wifi access point table unless it is already there.
     * The WifiAp table created in version 17 has no signal strength column.
     */
    private static final Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "MIGRATION_17_18: Migrating from 17 to 18");
            boolean hasSignalStrength = false;
            try {
                Cursor cursor = database.query("PRAGMA table_info(WifiAp)");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int nameIndex = cursor.getColumnIndex("name");
                        // getColumnIndex returns -1 when the result has no such column, and the
                        // row is then skipped.
                        if (nameIndex >= 0) {
                            String columnName = cursor.getString(nameIndex);
                            if (columnName.equals("signalStrength")) {
                                hasSignalStrength = true;
                                break;
                            }
                        }
                    }
                    // Close the cursor to prevent resource leaks
                    cursor.close();
                } else {
                    Logger.error("DPC MIGRATION", "MIGRATION_17_18: Cursor is null");
                }
                // If the cursor was null, the flag is still false, so the column is still added.
                if (!hasSignalStrength) {
                    Logger.debug("DPC MIGRATION", "MIGRATION_17_18: Adding signal strength column to WifiAp DB table");
                    database.execSQL("ALTER TABLE WifiAp ADD COLUMN `signalStrength` INTEGER");
                } else {
                    Logger.debug("DPC MIGRATION", "MIGRATION_17_18: signalStrength already exists in WifiAp DB table");
                }
            } catch (Exception e) {
                Logger.errorWithThrowable("DPC MIGRATION", "MIGRATION_17_18: Migrating from 17 to 18 failed", e);
            }
        }
    };


    /**
     * Creates the BackupBlueprintField table, which has the same columns as the BlueprintField table.
     */
    private static final Migration MIGRATION_18_19 = new Migration(18, 19) {
        // In this table, field_error_message sits before locked. BlueprintField got the same
        // column appended at the end, so the columns match in name but not in position.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Logger.debug("DPC MIGRATION", "Migrating from 18 to 19");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'BackupBlueprintField' ('id' INTEGER PRIMARY KEY NOT NULL, 'name_of_field' TEXT NOT NULL, 'value' TEXT, 'type' INTEGER, 'clazz' TEXT, 'section' TEXT, 'processor' TEXT, 'field_error_message' TEXT, 'locked' INTEGER)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BackupBlueprintField_id` ON BackupBlueprintField (`id`)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BackupBlueprintField_name_of_field` ON BackupBlueprintField (`name_of_field`)");
        }
    };

    /**
     * The builder receives the application context, so the singleton holds no Activity. A context
     * passed on any later call is ignored.
     */
    public static ElraRexDatabase getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                RoomDatabase.Builder<ElraRexDatabase> tempInstance =
                        Room.databaseBuilder(context.getApplicationContext(),
                                ElraRexDatabase.class, "user-database");

                // Room otherwise throws when a query runs on the main thread. This allows DAO
                // calls from UI code.
                tempInstance.allowMainThreadQueries();
                // Room chains the registered migrations by their start and end versions to find a
                // path from the stored version to the declared one.
                tempInstance.addMigrations(MIGRATION_1_2);
                tempInstance.addMigrations(MIGRATION_2_3);
                tempInstance.addMigrations(MIGRATION_3_4);
                tempInstance.addMigrations(MIGRATION_4_5);
                tempInstance.addMigrations(MIGRATION_5_6);
                tempInstance.addMigrations(MIGRATION_6_7);
                tempInstance.addMigrations(MIGRATION_7_8);
                tempInstance.addMigrations(MIGRATION_8_9);
                // From 9, 10 or 11, one of these three steps reaches 12 directly.
                tempInstance.addMigrations(MIGRATION_9_12);
                tempInstance.addMigrations(MIGRATION_10_12);
                tempInstance.addMigrations(MIGRATION_11_12);
                tempInstance.addMigrations(MIGRATION_12_13);
                tempInstance.addMigrations(MIGRATION_13_14);
                tempInstance.addMigrations(MIGRATION_14_15);
                tempInstance.addMigrations(MIGRATION_15_16);
                tempInstance.addMigrations(MIGRATION_16_17);
                tempInstance.addMigrations(MIGRATION_17_18);
                tempInstance.addMigrations(MIGRATION_18_19);
                // If no chain of the migrations above reaches the declared version, Room drops and
                // recreates every table, and the stored data is lost.
                tempInstance.fallbackToDestructiveMigration();
                // Opening the file with an older app version also wipes the tables instead of
                // failing.
                tempInstance.fallbackToDestructiveMigrationOnDowngrade();

                // build does not open the file. The migrations run on first access to the
                // database.
                instance = tempInstance.build();
            }
            return instance;
        }
    }
}
