/*
 * Builds and checks the on-disk SQLite schema for the Room database and hands out its DAO.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and validates
 * schema_data_table, and it forwards each lifecycle event to any registered callbacks. The
 * invalidation tracker watches the same table. clearAllTables empties the table and then compacts
 * the file.
 */
package io.esper.avroserialization.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database at version 3 whose only table is schema_data_table. It holds one DAO instance,
 * created on first use and shared after that.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SchemaDatabase_Impl extends SchemaDatabase {
  // Declared volatile so that a DAO published by one thread in dao() is seen fully built by other
  // threads without locking.
  private volatile SchemaDao _schemaDao;

  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Delegate(3) gives RoomOpenHelper the schema version this code expects. A file at any other
    // version is handed to Room's migration handling.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `schema_data_table` (`schema_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `schema_name` TEXT NOT NULL, `schemaRegistery_ID` INTEGER NOT NULL, `SchemaString` TEXT NOT NULL, `schema_holder` TEXT, `endpoint_URL` TEXT)");
        // The index is unique over the pair, so a schema_name may appear under different
        // endpoint_URLs but not twice under the same one. SQLite treats NULLs as distinct, so rows
        // with a null URL never clash here.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_schema_url_class` ON `schema_data_table` (`endpoint_URL`, `schema_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that RoomOpenHelper later compares with the first hash passed
        // to its constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '85196427587fea229fce6f28b285a39e')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `schema_data_table`");
        // Registered callbacks hear about the destructive migration only after the drop has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the user callbacks run, so a
        // callback's onOpen can already use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Clears any FTS sync triggers before migration steps change the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSchemaData = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are: name, type affinity, not-null flag, primary key position (1 only
        // for schema_id, 0 for the others), and default value (none).
        _columnsSchemaData.put("schema_id", new TableInfo.Column("schema_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchemaData.put("schema_name", new TableInfo.Column("schema_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchemaData.put("schemaRegistery_ID", new TableInfo.Column("schemaRegistery_ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchemaData.put("SchemaString", new TableInfo.Column("SchemaString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchemaData.put("schema_holder", new TableInfo.Column("schema_holder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSchemaData.put("endpoint_URL", new TableInfo.Column("endpoint_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSchemaData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSchemaData = new HashSet<TableInfo.Index>(1);
        _indicesSchemaData.add(new TableInfo.Index("index_schema_url_class", true, Arrays.asList("endpoint_URL", "schema_name")));
        final TableInfo _infoSchemaData = new TableInfo("schema_data_table", _columnsSchemaData, _foreignKeysSchemaData, _indicesSchemaData);
        // Reads the table as it actually exists in the file. Any difference in columns, keys or
        // the unique index fails validation, and the message shows both the expected and the found
        // layouts.
        final TableInfo _existingSchemaData = TableInfo.read(_db, "schema_data_table");
        if (! _infoSchemaData.equals(_existingSchemaData)) {
          return new RoomOpenHelper.ValidationResult(false, "schema_data_table(io.esper.avroserialization.db.SchemasData).\n"
                  + " Expected:\n" + _infoSchemaData + "\n"
                  + " Found:\n" + _existingSchemaData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "85196427587fea229fce6f28b285a39e", "f146b9fe726598539a2aa7a1ab76f04f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Declares no shadow tables or views, so observers are notified only of changes to
    // schema_data_table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "schema_data_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the SQL below blocks.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `schema_data_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint moves the WAL contents into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction, such
      // as one the caller began around this call, is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SchemaDao dao() {
    // Double-checked locking: the fast path reads the volatile field without locking, and the
    // second check inside synchronized stops two threads from each building a DAO.
    if (_schemaDao != null) {
      return _schemaDao;
    } else {
      synchronized(this) {
        if(_schemaDao == null) {
          _schemaDao = new SchemaDao_Impl(this);
        }
        return _schemaDao;
      }
    }
  }
}
