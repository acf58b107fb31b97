/*
 * Defines the app's local SQLite database on top of Room. It creates nine tables and their unique
 * indexes, and records a schema identity hash on first creation. On every open it checks the live
 * tables against expected column, key and index descriptions. It can drop the tables for a
 * destructive migration or empty them in one transaction. It hands out one lazily created DAO per
 * table group, and each DAO receives this database instance. The open helper built here feeds
 * schema version 19 and the identity hashes to RoomOpenHelper, which decides whether
 * createAllTables, a migration or validation runs before onOpen.
 */
package com.ralrilin.elrarex.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralrilin.blueprint.dao.BackupBlueprintFieldDao;
import com.ralrilin.blueprint.dao.BackupBlueprintFieldDao_Impl;
import com.ralrilin.blueprint.dao.BlueprintFieldDao;
import com.ralrilin.blueprint.dao.BlueprintFieldDaoImpl;
import com.ralrilin.blueprint.dao.WifiApDao;
import com.ralrilin.blueprint.dao.WifiApDaoImpl;
import com.ralrilin.command.CommandDao;
import com.ralrilin.command.CommandDaoImpl;
import com.ralrilin.commandstatus.CommandStatusDao;
import com.ralrilin.commandstatus.CommandStatusDaoImpl;
import com.ralrilin.metrics.MetricsDao;
import com.ralrilin.metrics.MetricsDaoImpl;
import com.ralrilin.elrarex.database.dao.ApplicationDao;
import com.ralrilin.elrarex.database.dao.ApplicationInfoDaoImpl;
import com.ralrilin.elrarex.database.dao.EsperSharedDataDao;
import com.ralrilin.elrarex.database.dao.EsperSharedDataDaoImpl;
import com.ralrilin.elrarex.database.dao.FileDetailsDao;
import com.ralrilin.elrarex.database.dao.FileInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database for ElraRexDatabase. Room's base class calls createOpenHelper and
 * createInvalidationTracker while it is set up. Callers then reach the tables through the DAO
 * getters further down or wipe them through clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ElraRexDatabase_Impl extends ElraRexDatabase {
  // Each DAO field starts null and is filled at most once by its getter. It is volatile so a
  // thread that sees a non-null value on the unlocked fast path also sees a fully constructed DAO.
  private volatile MetricsDao _metricsDao;

  private volatile CommandDao _commandDao;

  private volatile ApplicationDao _applicationDao;

  private volatile FileDetailsDao _fileInfoDao;

  private volatile EsperSharedDataDao _esperSharedDataDao;

  private volatile BlueprintFieldDao _blueprintDao;

  private volatile BackupBlueprintFieldDao _backupDao;

  private volatile WifiApDao _blueprintWifiDao;

  private volatile CommandStatusDao _commandStatusDao;

  // Builds the helper that opens the database file. Only the Configuration is created here; the
  // file is not touched until something asks the returned helper for a readable or writable
  // database, and that first open runs the callbacks below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 19. RoomOpenHelper compares it with the file's stored
    // version to choose between creating tables, migrating or opening directly. The first hash
    // passed after the delegate is the one createAllTables writes into room_master_table, and the
    // second is accepted as an alternate identity. A stored hash matching neither makes Room
    // refuse to open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
      // Runs only when the file has no schema yet. Every statement uses IF NOT EXISTS, so
      // rerunning it over tables that already exist adds nothing and raises no error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only the columns backed by primitive fields carry NOT NULL: id, timestamp, response_time
        // and response_code. A row inserted without them is rejected by SQLite rather than stored
        // as null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SelvarexAPIMetrics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `response_time` REAL NOT NULL, `device_name` TEXT, `endpoint_url` TEXT, `tenant_name` TEXT, `response_code` INTEGER NOT NULL, `method` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CommandStatus` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commandUrl` TEXT, `commandName` TEXT, `success` INTEGER NOT NULL, `reason` TEXT, `syncAttempts` INTEGER NOT NULL)");
        // cloudErrorCount, resumeAfterReboot and networkErrorCount are the only NOT NULL columns
        // besides id, so every Command row must carry all three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Command` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `commandId` TEXT, `name` TEXT, `url` TEXT, `type` TEXT, `params` TEXT, `state` TEXT, `failureReason` TEXT, `cloudErrorCount` INTEGER NOT NULL, `commandTopicBase` TEXT, `resumeAfterReboot` INTEGER NOT NULL, `networkErrorCount` INTEGER NOT NULL)");
        // The 42 columns are nullable except key and isKioskApp. The table's row identity is the
        // autoincrement key, not the TEXT id column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ApplicationInfo` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `packageName` TEXT, `versionCode` INTEGER, `url` TEXT, `hash` TEXT, `synchronizationPending` INTEGER, `installationRule` TEXT, `isAppInstalled` INTEGER, `isAppVerified` INTEGER, `verificationTimeStamp` INTEGER, `appVersionId` TEXT, `appVersionUrl` TEXT, `defaultAppSource` TEXT, `defaultAppState` TEXT, `applicationName` TEXT, `isGPlay` INTEGER, `googleProductId` TEXT, `productId` TEXT, `applicationId` TEXT, `versionName` TEXT, `hashString` TEXT, `downloadUrl` TEXT, `apkPath` TEXT, `minSdkVersion` TEXT, `releaseName` TEXT, `iconUrl` TEXT, `isInstalled` INTEGER, `permissions` TEXT, `isWhitelisted` INTEGER, `appState` TEXT, `uninstallable` INTEGER, `dataClearable` INTEGER, `cacheClearable` INTEGER, `installerPackage` TEXT, `device` TEXT, `identityHash` TEXT, `isInternal` INTEGER, `isLaunchable` INTEGER, `splitApkPaths` TEXT, `availableVersionCodes` TEXT, `isKioskApp` INTEGER NOT NULL)");
        // These two unique indexes stop two rows sharing a packageName or a url. An insert
        // repeating "com.a" as packageName fails with a constraint error unless the DAO picks a
        // conflict strategy. SQLite still lets many rows hold NULL in an indexed column.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ApplicationInfo_packageName` ON `ApplicationInfo` (`packageName`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ApplicationInfo_url` ON `ApplicationInfo` (`url`)");
        // file_id is a TEXT primary key and not autoincremented, so the caller must supply it.
        // localCopySavedPath is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileInfo` (`file_id` TEXT NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `url` TEXT NOT NULL, `isDownloaded` INTEGER NOT NULL, `sourceType` TEXT NOT NULL, `doesLocalCopyExist` INTEGER NOT NULL, `localCopySavedPath` TEXT, PRIMARY KEY(`file_id`))");
        // The primary key is the pair (dataKey, dataGroup), so the same dataKey may appear once in
        // each group. For example, key "k" can exist in groups "a" and "b" as two rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `EsperSharedData` (`dataKey` TEXT NOT NULL, `dataGroup` TEXT NOT NULL, `cacheGroup` TEXT, `dataValue` TEXT, PRIMARY KEY(`dataKey`, `dataGroup`))");
        // Covers the same two columns in reverse order, so queries filtering on dataGroup alone
        // can use an index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_EsperSharedData_dataGroup_dataKey` ON `EsperSharedData` (`dataGroup`, `dataKey`)");
        // name_of_field must be unique among rows and non-null. id is an autoincrement primary key
        // that also has its own unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlueprintField` (`name_of_field` TEXT NOT NULL, `value` TEXT, `type` INTEGER, `section` TEXT, `processor` TEXT, `locked` INTEGER, `clazz` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `field_error_message` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlueprintField_id` ON `BlueprintField` (`id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BlueprintField_name_of_field` ON `BlueprintField` (`name_of_field`)");
        // Same column layout as BlueprintField, under its own table and index names, so each table
        // is validated on its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BackupBlueprintField` (`name_of_field` TEXT NOT NULL, `value` TEXT, `type` INTEGER, `section` TEXT, `processor` TEXT, `locked` INTEGER, `clazz` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `field_error_message` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BackupBlueprintField_id` ON `BackupBlueprintField` (`id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BackupBlueprintField_name_of_field` ON `BackupBlueprintField` (`name_of_field`)");
        // wifiSsid is the whole primary key, so only one row can exist per SSID string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WifiAp` (`wifiSsid` TEXT NOT NULL, `wifiPassword` TEXT, `wifiSecurityType` TEXT, `wifiPhase2Auth` TEXT, `wifiEapMethod` TEXT, `identity` TEXT, `anonymousIdentity` TEXT, `domain` TEXT, `hidden` INTEGER, `signalStrength` INTEGER, PRIMARY KEY(`wifiSsid`))");
        // Room reads this table on each open to compare the stored identity hash. INSERT OR
        // REPLACE on the fixed id 42 keeps a single row, overwritten whenever tables are
        // recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '50f564c1f80c2ef7cc5136fdb0145800')");
      }

      // Drops the nine entity tables but not room_master_table. Afterwards Room recreates the
      // tables through createAllTables, which rewrites the hash row. Registered callbacks are then
      // told a destructive migration happened, in registration order.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SelvarexAPIMetrics`");
        _db.execSQL("DROP TABLE IF EXISTS `CommandStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `Command`");
        _db.execSQL("DROP TABLE IF EXISTS `ApplicationInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `FileInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `EsperSharedData`");
        _db.execSQL("DROP TABLE IF EXISTS `BlueprintField`");
        _db.execSQL("DROP TABLE IF EXISTS `BackupBlueprintField`");
        _db.execSQL("DROP TABLE IF EXISTS `WifiAp`");
        // mCallbacks stays null when no callbacks were registered at build time, so every
        // notification loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Tables already exist when this runs; it only forwards the first-creation event to
      // registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Reached after creation, migration or validation has finished on this connection, so by now
      // the schema matches what this class expects.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker and before the user callbacks, so both
        // already see the open database.
        mDatabase = _db;
        // Prepares the invalidation tracker's bookkeeping on this connection, so writes to the
        // tracked tables can be reported to observers later.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migration steps. It removes any sync triggers Room keeps for FTS tables so
      // migration SQL can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs restoring after a migration because this schema declares no FTS tables or
      // views.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds an expected description of each table in turn, reads the actual one from the file
      // with TableInfo.read and stops at the first difference. If the table order changes, only
      // the reported table changes, not the outcome. On a false result RoomOpenHelper raises an
      // error instead of opening, which typically means a migration left the schema in a different
      // shape.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSelvarexAPIMetrics = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, SQLite affinity, not-null flag, position in the primary key
        // (0 means not part of it), default value and source. Here id is NOT NULL and the first
        // and only primary-key column.
        _columnsSelvarexAPIMetrics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("response_time", new TableInfo.Column("response_time", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("endpoint_url", new TableInfo.Column("endpoint_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("tenant_name", new TableInfo.Column("tenant_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("response_code", new TableInfo.Column("response_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelvarexAPIMetrics.put("method", new TableInfo.Column("method", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean this table is expected to declare no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelvarexAPIMetrics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelvarexAPIMetrics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelvarexAPIMetrics = new TableInfo("SelvarexAPIMetrics", _columnsSelvarexAPIMetrics, _foreignKeysSelvarexAPIMetrics, _indicesSelvarexAPIMetrics);
        final TableInfo _existingSelvarexAPIMetrics = TableInfo.read(_db, "SelvarexAPIMetrics");
        // The message names the entity class and prints both descriptions, so a failed open shows
        // exactly which column, key or index differs.
        if (! _infoSelvarexAPIMetrics.equals(_existingSelvarexAPIMetrics)) {
          return new RoomOpenHelper.ValidationResult(false, "SelvarexAPIMetrics(com.ralrilin.elrarex.models.telemetry_models.SelvarexAPIMetrics).\n"
                  + " Expected:\n" + _infoSelvarexAPIMetrics + "\n"
                  + " Found:\n" + _existingSelvarexAPIMetrics);
        }
        final HashMap<String, TableInfo.Column> _columnsCommandStatus = new HashMap<String, TableInfo.Column>(6);
        _columnsCommandStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandStatus.put("commandUrl", new TableInfo.Column("commandUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandStatus.put("commandName", new TableInfo.Column("commandName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandStatus.put("success", new TableInfo.Column("success", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandStatus.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommandStatus.put("syncAttempts", new TableInfo.Column("syncAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommandStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommandStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommandStatus = new TableInfo("CommandStatus", _columnsCommandStatus, _foreignKeysCommandStatus, _indicesCommandStatus);
        final TableInfo _existingCommandStatus = TableInfo.read(_db, "CommandStatus");
        if (! _infoCommandStatus.equals(_existingCommandStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "CommandStatus(io.selvarex.commons.models.CommandStatus).\n"
                  + " Expected:\n" + _infoCommandStatus + "\n"
                  + " Found:\n" + _existingCommandStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsCommand = new HashMap<String, TableInfo.Column>(12);
        _columnsCommand.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("commandId", new TableInfo.Column("commandId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("failureReason", new TableInfo.Column("failureReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("cloudErrorCount", new TableInfo.Column("cloudErrorCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("commandTopicBase", new TableInfo.Column("commandTopicBase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("resumeAfterReboot", new TableInfo.Column("resumeAfterReboot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommand.put("networkErrorCount", new TableInfo.Column("networkErrorCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommand = new TableInfo("Command", _columnsCommand, _foreignKeysCommand, _indicesCommand);
        final TableInfo _existingCommand = TableInfo.read(_db, "Command");
        if (! _infoCommand.equals(_existingCommand)) {
          return new RoomOpenHelper.ValidationResult(false, "Command(com.ralrilin.command.Command).\n"
                  + " Expected:\n" + _infoCommand + "\n"
                  + " Found:\n" + _existingCommand);
        }
        // The map is sized for exactly the 42 columns that follow. The map's contents must stay in
        // step with the CREATE TABLE statement for ApplicationInfo.
        final HashMap<String, TableInfo.Column> _columnsApplicationInfo = new HashMap<String, TableInfo.Column>(42);
        _columnsApplicationInfo.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("synchronizationPending", new TableInfo.Column("synchronizationPending", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("installationRule", new TableInfo.Column("installationRule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isAppInstalled", new TableInfo.Column("isAppInstalled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isAppVerified", new TableInfo.Column("isAppVerified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("verificationTimeStamp", new TableInfo.Column("verificationTimeStamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("appVersionId", new TableInfo.Column("appVersionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("appVersionUrl", new TableInfo.Column("appVersionUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("defaultAppSource", new TableInfo.Column("defaultAppSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("defaultAppState", new TableInfo.Column("defaultAppState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("applicationName", new TableInfo.Column("applicationName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isGPlay", new TableInfo.Column("isGPlay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("googleProductId", new TableInfo.Column("googleProductId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("productId", new TableInfo.Column("productId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("applicationId", new TableInfo.Column("applicationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("hashString", new TableInfo.Column("hashString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("downloadUrl", new TableInfo.Column("downloadUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("apkPath", new TableInfo.Column("apkPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("minSdkVersion", new TableInfo.Column("minSdkVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("releaseName", new TableInfo.Column("releaseName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isInstalled", new TableInfo.Column("isInstalled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("permissions", new TableInfo.Column("permissions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isWhitelisted", new TableInfo.Column("isWhitelisted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("appState", new TableInfo.Column("appState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("uninstallable", new TableInfo.Column("uninstallable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("dataClearable", new TableInfo.Column("dataClearable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("cacheClearable", new TableInfo.Column("cacheClearable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("installerPackage", new TableInfo.Column("installerPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("device", new TableInfo.Column("device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("identityHash", new TableInfo.Column("identityHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isInternal", new TableInfo.Column("isInternal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("isLaunchable", new TableInfo.Column("isLaunchable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("splitApkPaths", new TableInfo.Column("splitApkPaths", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApplicationInfo.put("availableVersionCodes", new TableInfo.Column("availableVersionCodes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // isKioskApp is the only non-key column here declared not-null, matching its NOT NULL in
        // the CREATE statement. Dropping either side breaks validation.
        _columnsApplicationInfo.put("isKioskApp", new TableInfo.Column("isKioskApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysApplicationInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Both index names and their uniqueness must match the CREATE UNIQUE INDEX statements
        // exactly. Renaming an index in only one place makes every open fail validation.
        final HashSet<TableInfo.Index> _indicesApplicationInfo = new HashSet<TableInfo.Index>(2);
        _indicesApplicationInfo.add(new TableInfo.Index("index_ApplicationInfo_packageName", true, Arrays.asList("packageName")));
        _indicesApplicationInfo.add(new TableInfo.Index("index_ApplicationInfo_url", true, Arrays.asList("url")));
        final TableInfo _infoApplicationInfo = new TableInfo("ApplicationInfo", _columnsApplicationInfo, _foreignKeysApplicationInfo, _indicesApplicationInfo);
        final TableInfo _existingApplicationInfo = TableInfo.read(_db, "ApplicationInfo");
        if (! _infoApplicationInfo.equals(_existingApplicationInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ApplicationInfo(com.ralrilin.elrarex.models.device_template.ApplicationInfo).\n"
                  + " Expected:\n" + _infoApplicationInfo + "\n"
                  + " Found:\n" + _existingApplicationInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsFileInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsFileInfo.put("file_id", new TableInfo.Column("file_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("doesLocalCopyExist", new TableInfo.Column("doesLocalCopyExist", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileInfo.put("localCopySavedPath", new TableInfo.Column("localCopySavedPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileInfo = new TableInfo("FileInfo", _columnsFileInfo, _foreignKeysFileInfo, _indicesFileInfo);
        final TableInfo _existingFileInfo = TableInfo.read(_db, "FileInfo");
        if (! _infoFileInfo.equals(_existingFileInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "FileInfo(com.ralrilin.elrarex.database.entities.FileInfo).\n"
                  + " Expected:\n" + _infoFileInfo + "\n"
                  + " Found:\n" + _existingFileInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsEsperSharedData = new HashMap<String, TableInfo.Column>(4);
        // Positions 1 and 2 record key order: dataKey first, dataGroup second, as in PRIMARY
        // KEY(dataKey, dataGroup). Swapping them would no longer match the stored table.
        _columnsEsperSharedData.put("dataKey", new TableInfo.Column("dataKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEsperSharedData.put("dataGroup", new TableInfo.Column("dataGroup", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEsperSharedData.put("cacheGroup", new TableInfo.Column("cacheGroup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEsperSharedData.put("dataValue", new TableInfo.Column("dataValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEsperSharedData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEsperSharedData = new HashSet<TableInfo.Index>(1);
        // Index columns are compared in order, so this list must stay dataGroup then dataKey, as
        // created.
        _indicesEsperSharedData.add(new TableInfo.Index("index_EsperSharedData_dataGroup_dataKey", true, Arrays.asList("dataGroup","dataKey")));
        final TableInfo _infoEsperSharedData = new TableInfo("EsperSharedData", _columnsEsperSharedData, _foreignKeysEsperSharedData, _indicesEsperSharedData);
        final TableInfo _existingEsperSharedData = TableInfo.read(_db, "EsperSharedData");
        if (! _infoEsperSharedData.equals(_existingEsperSharedData)) {
          return new RoomOpenHelper.ValidationResult(false, "EsperSharedData(io.selvarex.commons.EsperSharedData).\n"
                  + " Expected:\n" + _infoEsperSharedData + "\n"
                  + " Found:\n" + _existingEsperSharedData);
        }
        final HashMap<String, TableInfo.Column> _columnsBlueprintField = new HashMap<String, TableInfo.Column>(9);
        _columnsBlueprintField.put("name_of_field", new TableInfo.Column("name_of_field", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("processor", new TableInfo.Column("processor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("locked", new TableInfo.Column("locked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("clazz", new TableInfo.Column("clazz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is declared after the other columns in the CREATE statement, yet still holds
        // primary-key position 1. Columns are matched by name in the map, so their order in the
        // table does not matter.
        _columnsBlueprintField.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlueprintField.put("field_error_message", new TableInfo.Column("field_error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlueprintField = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlueprintField = new HashSet<TableInfo.Index>(2);
        _indicesBlueprintField.add(new TableInfo.Index("index_BlueprintField_id", true, Arrays.asList("id")));
        _indicesBlueprintField.add(new TableInfo.Index("index_BlueprintField_name_of_field", true, Arrays.asList("name_of_field")));
        final TableInfo _infoBlueprintField = new TableInfo("BlueprintField", _columnsBlueprintField, _foreignKeysBlueprintField, _indicesBlueprintField);
        final TableInfo _existingBlueprintField = TableInfo.read(_db, "BlueprintField");
        if (! _infoBlueprintField.equals(_existingBlueprintField)) {
          return new RoomOpenHelper.ValidationResult(false, "BlueprintField(com.ralrilin.elrarex.models.device_template.BlueprintField).\n"
                  + " Expected:\n" + _infoBlueprintField + "\n"
                  + " Found:\n" + _existingBlueprintField);
        }
        final HashMap<String, TableInfo.Column> _columnsBackupBlueprintField = new HashMap<String, TableInfo.Column>(9);
        _columnsBackupBlueprintField.put("name_of_field", new TableInfo.Column("name_of_field", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("section", new TableInfo.Column("section", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("processor", new TableInfo.Column("processor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("locked", new TableInfo.Column("locked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("clazz", new TableInfo.Column("clazz", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBackupBlueprintField.put("field_error_message", new TableInfo.Column("field_error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackupBlueprintField = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackupBlueprintField = new HashSet<TableInfo.Index>(2);
        // These names differ from BlueprintField's only by table prefix; a copy-paste that keeps
        // the BlueprintField names would fail validation.
        _indicesBackupBlueprintField.add(new TableInfo.Index("index_BackupBlueprintField_id", true, Arrays.asList("id")));
        _indicesBackupBlueprintField.add(new TableInfo.Index("index_BackupBlueprintField_name_of_field", true, Arrays.asList("name_of_field")));
        final TableInfo _infoBackupBlueprintField = new TableInfo("BackupBlueprintField", _columnsBackupBlueprintField, _foreignKeysBackupBlueprintField, _indicesBackupBlueprintField);
        final TableInfo _existingBackupBlueprintField = TableInfo.read(_db, "BackupBlueprintField");
        if (! _infoBackupBlueprintField.equals(_existingBackupBlueprintField)) {
          return new RoomOpenHelper.ValidationResult(false, "BackupBlueprintField(com.ralrilin.elrarex.models.device_template.BackupBlueprintField).\n"
                  + " Expected:\n" + _infoBackupBlueprintField + "\n"
                  + " Found:\n" + _existingBackupBlueprintField);
        }
        final HashMap<String, TableInfo.Column> _columnsWifiAp = new HashMap<String, TableInfo.Column>(10);
        // wifiSsid is the sole primary-key column, at position 1, and NOT NULL, mirroring the
        // WifiAp CREATE statement.
        _columnsWifiAp.put("wifiSsid", new TableInfo.Column("wifiSsid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("wifiPassword", new TableInfo.Column("wifiPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("wifiSecurityType", new TableInfo.Column("wifiSecurityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("wifiPhase2Auth", new TableInfo.Column("wifiPhase2Auth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("wifiEapMethod", new TableInfo.Column("wifiEapMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("identity", new TableInfo.Column("identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("anonymousIdentity", new TableInfo.Column("anonymousIdentity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWifiAp.put("signalStrength", new TableInfo.Column("signalStrength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWifiAp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWifiAp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWifiAp = new TableInfo("WifiAp", _columnsWifiAp, _foreignKeysWifiAp, _indicesWifiAp);
        final TableInfo _existingWifiAp = TableInfo.read(_db, "WifiAp");
        if (! _infoWifiAp.equals(_existingWifiAp)) {
          return new RoomOpenHelper.ValidationResult(false, "WifiAp(com.ralrilin.elrarex.models.wifi_models.WifiAp).\n"
                  + " Expected:\n" + _infoWifiAp + "\n"
                  + " Found:\n" + _existingWifiAp);
        }
        // Reached only when all nine tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "50f564c1f80c2ef7cc5136fdb0145800", "494e3f74c60b4e4665ddebac79ea4790");
    // Combines the context and file name from Room's configuration with the open callback, so
    // every open of this file goes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides the concrete SQLite helper implementation;
    // this method only passes it the assembled configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the nine entity tables the tracker watches, so observers registered on any of them are
  // notified when writes touch them. Both maps are empty because the schema has no FTS shadow
  // tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SelvarexAPIMetrics","CommandStatus","Command","ApplicationInfo","FileInfo","EsperSharedData","BlueprintField","BackupBlueprintField","WifiAp");
  }

  // Empties every entity table in one transaction, then compacts the file. room_master_table is
  // untouched, so the identity hash survives.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries, because the deletes and VACUUM can take long.
    super.assertNotMainThread();
    // Opening the writable database here also triggers creation or migration if this is the first
    // access.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Running all deletes in one transaction makes them all-or-nothing. A failure on, say, the
      // Command delete leaves every table as it was.
      super.beginTransaction();
      // No table declares foreign keys, so the delete order carries no constraint.
      _db.execSQL("DELETE FROM `SelvarexAPIMetrics`");
      _db.execSQL("DELETE FROM `CommandStatus`");
      _db.execSQL("DELETE FROM `Command`");
      _db.execSQL("DELETE FROM `ApplicationInfo`");
      _db.execSQL("DELETE FROM `FileInfo`");
      _db.execSQL("DELETE FROM `EsperSharedData`");
      _db.execSQL("DELETE FROM `BlueprintField`");
      _db.execSQL("DELETE FROM `BackupBlueprintField`");
      _db.execSQL("DELETE FROM `WifiAp`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete threw. Without setTransactionSuccessful having been reached, this
      // rolls the deletes back.
      super.endTransaction();
      // A full checkpoint copies write-ahead-log pages into the main file first, so the following
      // VACUUM can reclaim the space the deletes freed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller had an outer transaction open, the nested
      // endTransaction leaves it open and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // All DAO getters share one pattern. An unlocked read returns an existing instance, and
  // otherwise a second check under the lock on this creates it once. Two threads racing on first
  // use get the same object.
  @Override
  public MetricsDao getMetricsDao() {
    if (_metricsDao != null) {
      return _metricsDao;
    } else {
      // Every getter locks the same object, so first-time creation of different DAOs is serialized
      // too.
      synchronized(this) {
        if(_metricsDao == null) {
          _metricsDao = new MetricsDaoImpl(this);
        }
        return _metricsDao;
      }
    }
  }

  // Lazily creates the single CommandDaoImpl bound to this database.
  @Override
  public CommandDao getCommandDao() {
    if (_commandDao != null) {
      return _commandDao;
    } else {
      synchronized(this) {
        if(_commandDao == null) {
          _commandDao = new CommandDaoImpl(this);
        }
        return _commandDao;
      }
    }
  }

  // Returns an ApplicationInfoDaoImpl, held under the ApplicationDao interface and created on
  // first call.
  @Override
  public ApplicationDao getApplicationDao() {
    if (_applicationDao != null) {
      return _applicationDao;
    } else {
      synchronized(this) {
        if(_applicationDao == null) {
          _applicationDao = new ApplicationInfoDaoImpl(this);
        }
        return _applicationDao;
      }
    }
  }

  // The field is named _fileInfoDao, but it is exposed through getFileDetailsDao and backed by
  // FileInfoDaoImpl.
  @Override
  public FileDetailsDao getFileDetailsDao() {
    if (_fileInfoDao != null) {
      return _fileInfoDao;
    } else {
      synchronized(this) {
        if(_fileInfoDao == null) {
          _fileInfoDao = new FileInfoDaoImpl(this);
        }
        return _fileInfoDao;
      }
    }
  }

  // Lazily creates the single EsperSharedDataDaoImpl for this database.
  @Override
  public EsperSharedDataDao getEsperSharedDataDao() {
    if (_esperSharedDataDao != null) {
      return _esperSharedDataDao;
    } else {
      synchronized(this) {
        if(_esperSharedDataDao == null) {
          _esperSharedDataDao = new EsperSharedDataDaoImpl(this);
        }
        return _esperSharedDataDao;
      }
    }
  }

  // Returns the BlueprintFieldDaoImpl held in _blueprintDao, created on first use.
  @Override
  public BlueprintFieldDao getBlueprintDao() {
    if (_blueprintDao != null) {
      return _blueprintDao;
    } else {
      synchronized(this) {
        if(_blueprintDao == null) {
          _blueprintDao = new BlueprintFieldDaoImpl(this);
        }
        return _blueprintDao;
      }
    }
  }

  // Returns the BackupBlueprintFieldDao_Impl held in _backupDao, created on first use.
  @Override
  public BackupBlueprintFieldDao getBackupDao() {
    if (_backupDao != null) {
      return _backupDao;
    } else {
      synchronized(this) {
        if(_backupDao == null) {
          _backupDao = new BackupBlueprintFieldDao_Impl(this);
        }
        return _backupDao;
      }
    }
  }

  // Returns the WifiApDaoImpl held in _blueprintWifiDao, created on first use.
  @Override
  public WifiApDao getBlueprintWifiDao() {
    if (_blueprintWifiDao != null) {
      return _blueprintWifiDao;
    } else {
      synchronized(this) {
        if(_blueprintWifiDao == null) {
          _blueprintWifiDao = new WifiApDaoImpl(this);
        }
        return _blueprintWifiDao;
      }
    }
  }

  // Last lazy getter, for CommandStatusDaoImpl. A new DAO added here needs its own volatile field
  // and the same double check.
  @Override
  public CommandStatusDao getCommandStatusDao() {
    if (_commandStatusDao != null) {
      return _commandStatusDao;
    } else {
      synchronized(this) {
        if(_commandStatusDao == null) {
          _commandStatusDao = new CommandStatusDaoImpl(this);
        }
        return _commandStatusDao;
      }
    }
  }
}
