/*
 * Maps WifiAp objects to and from rows of the SQLite table WifiAp through a Room database. Deletes
 * of given entities, updates and single-row lookups all match rows by the wifiSsid column. The
 * constructor builds one statement object per write style: replace-on-conflict insert,
 * ignore-on-conflict insert, delete by SSID, update by SSID, and two shared delete statements.
 * Most public write methods just pick one of these and wrap it in a transaction that is marked
 * successful only after the statement returns and is ended in a finally block, so an exception
 * rolls the write back. The fixed-query reads bind their arguments into a pooled RoomSQLiteQuery,
 * build a new WifiAp column by column from each cursor row, and close the cursor and return the
 * query to the pool even when reading fails.
 */
package com.ralrilin.blueprint.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WifiApDao's abstract methods against one RoomDatabase; upsert alone delegates back to
 * the WifiApDao implementation, inside a transaction opened here.
 */
public final class WifiApDaoImpl
  extends WifiApDao
{
  /**
   * Database that every adapter and query in this class runs against; it also owns the
   * transactions the write methods open and close.
   */
  private final RoomDatabase __db;
  
  /**
   * Deletes one row per entity, matched only by its wifiSsid; the entity's other fields are not
   * read.
   */
  private final EntityDeletionOrUpdateAdapter<WifiAp> __deletionAdapterOfWifiAp;
  
  /**
   * Replace-on-conflict insert, used by insertOrReplace, insert and updateRecords.
   */
  private final EntityInsertionAdapter<WifiAp> __insertionAdapterOfWifiAp_1;
  
  /**
   * Ignore-on-conflict insert, used by insertOrIgnore and insertAll.
   */
  private final EntityInsertionAdapter<WifiAp> __insertionAdapterOfWifiAp_2;
  
  /**
   * Rewrites all ten columns of the row whose wifiSsid equals the entity's own SSID.
   */
  private final EntityDeletionOrUpdateAdapter<WifiAp> __updateAdapterOfWifiAp;
  
  /**
   * Reusable statement that empties the whole table; deleteAll acquires it and releases it on
   * every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;
  
  /**
   * Builds each adapter and shared statement once, so every call reuses the same SQL text and
   * binding code.
   */
  public WifiApDaoImpl(RoomDatabase database) {
    this.__db = database;
    // With OR REPLACE, a row that clashes with the new one on a unique key is deleted and the new
    // row is then inserted, so the returned id belongs to the fresh row.
    this.__insertionAdapterOfWifiAp_1 = new EntityInsertionAdapter<WifiAp>(database) {
        @Override
        public String createQuery() {
          return "INSERT OR REPLACE INTO `WifiAp` (`wifiSsid`,`wifiPassword`,`wifiSecurityType`,`wifiPhase2Auth`,`wifiEapMethod`,`identity`,`anonymousIdentity`,`domain`,`hidden`,`signalStrength`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, WifiAp wifiAp) {
          // Placeholders are numbered from 1 in the column order of the query above; a null field
          // binds SQL NULL, since a null string cannot go through bindString.
          if (wifiAp.getWifiSsid() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, wifiAp.getWifiSsid());
          } 
          if (wifiAp.getWifiPassword() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, wifiAp.getWifiPassword());
          } 
          if (wifiAp.getWifiSecurityType() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, wifiAp.getWifiSecurityType());
          } 
          if (wifiAp.getWifiPhase2Auth() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, wifiAp.getWifiPhase2Auth());
          } 
          if (wifiAp.getWifiEapMethod() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, wifiAp.getWifiEapMethod());
          } 
          if (wifiAp.getIdentity() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, wifiAp.getIdentity());
          } 
          if (wifiAp.getAnonymousIdentity() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, wifiAp.getAnonymousIdentity());
          } 
          if (wifiAp.getDomain() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, wifiAp.getDomain());
          } 
          // SQLite has no boolean type, so hidden is stored as an integer: true binds 1, false
          // binds 0 and a null Boolean binds NULL, which keeps three distinct states.
          Integer hidden;
          if (wifiAp.getHidden() == null) {
            hidden = null;
          } else {
            hidden = wifiAp.getHidden().booleanValue() ? 1 : 0;
          } 
          if (hidden == null) {
            statement.bindNull(9);
          } else {
            statement.bindLong(9, hidden.intValue());
          } 
          // signalStrength is widened to long for bindLong, so for example -67 is stored as the
          // integer -67.
          if (wifiAp.getSignalStrength() == null) {
            statement.bindNull(10);
          } else {
            statement.bindLong(10, wifiAp.getSignalStrength().intValue());
          } 
        }
      };
    this.__insertionAdapterOfWifiAp_2 = new EntityInsertionAdapter<WifiAp>(database) {
        @Override
        public String createQuery() {
          // OR IGNORE leaves an existing row with the same key untouched. The insert then reports
          // -1 instead of a row id, so insertOrIgnore and insertAll give -1 for each skipped entity.
          return "INSERT OR IGNORE INTO `WifiAp` (`wifiSsid`,`wifiPassword`,`wifiSecurityType`,`wifiPhase2Auth`,`wifiEapMethod`,`identity`,`anonymousIdentity`,`domain`,`hidden`,`signalStrength`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, WifiAp wifiAp) {
          // Binding matches the replace adapter position for position, so both inserts store
          // identical rows and differ only in how they handle a conflict.
          if (wifiAp.getWifiSsid() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, wifiAp.getWifiSsid());
          } 
          if (wifiAp.getWifiPassword() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, wifiAp.getWifiPassword());
          } 
          if (wifiAp.getWifiSecurityType() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, wifiAp.getWifiSecurityType());
          } 
          if (wifiAp.getWifiPhase2Auth() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, wifiAp.getWifiPhase2Auth());
          } 
          if (wifiAp.getWifiEapMethod() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, wifiAp.getWifiEapMethod());
          } 
          if (wifiAp.getIdentity() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, wifiAp.getIdentity());
          } 
          if (wifiAp.getAnonymousIdentity() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, wifiAp.getAnonymousIdentity());
          } 
          if (wifiAp.getDomain() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, wifiAp.getDomain());
          } 
          Integer hidden;
          if (wifiAp.getHidden() == null) {
            hidden = null;
          } else {
            hidden = wifiAp.getHidden().booleanValue() ? 1 : 0;
          } 
          if (hidden == null) {
            statement.bindNull(9);
          } else {
            statement.bindLong(9, hidden.intValue());
          } 
          if (wifiAp.getSignalStrength() == null) {
            statement.bindNull(10);
          } else {
            statement.bindLong(10, wifiAp.getSignalStrength().intValue());
          } 
        }
      };
    this.__deletionAdapterOfWifiAp = new EntityDeletionOrUpdateAdapter<WifiAp>(database) {
        @Override
        public String createQuery() {
          // An entity with a null SSID binds NULL, and because NULL never equals anything in SQL,
          // such an entity deletes no row.
          return "DELETE FROM `WifiAp` WHERE `wifiSsid` = ?";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, WifiAp wifiAp) {
          if (wifiAp.getWifiSsid() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, wifiAp.getWifiSsid());
          } 
        }
      };
    this.__updateAdapterOfWifiAp = new EntityDeletionOrUpdateAdapter<WifiAp>(database) {
        @Override
        public String createQuery() {
          // UPDATE OR ABORT stops the statement on a constraint violation and throws, which leaves
          // the caller's transaction unmarked so that it rolls back.
          return "UPDATE OR ABORT `WifiAp` SET `wifiSsid` = ?,`wifiPassword` = ?,`wifiSecurityType` = ?,`wifiPhase2Auth` = ?,`wifiEapMethod` = ?,`identity` = ?,`anonymousIdentity` = ?,`domain` = ?,`hidden` = ?,`signalStrength` = ? WHERE `wifiSsid` = ?";
        }
        
        @Override
        public void bind(SupportSQLiteStatement statement, WifiAp wifiAp) {
          if (wifiAp.getWifiSsid() == null) {
            statement.bindNull(1);
          } else {
            statement.bindString(1, wifiAp.getWifiSsid());
          } 
          if (wifiAp.getWifiPassword() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, wifiAp.getWifiPassword());
          } 
          if (wifiAp.getWifiSecurityType() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, wifiAp.getWifiSecurityType());
          } 
          if (wifiAp.getWifiPhase2Auth() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, wifiAp.getWifiPhase2Auth());
          } 
          if (wifiAp.getWifiEapMethod() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, wifiAp.getWifiEapMethod());
          } 
          if (wifiAp.getIdentity() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, wifiAp.getIdentity());
          } 
          if (wifiAp.getAnonymousIdentity() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, wifiAp.getAnonymousIdentity());
          } 
          if (wifiAp.getDomain() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, wifiAp.getDomain());
          } 
          Integer hidden;
          if (wifiAp.getHidden() == null) {
            hidden = null;
          } else {
            hidden = wifiAp.getHidden().booleanValue() ? 1 : 0;
          } 
          if (hidden == null) {
            statement.bindNull(9);
          } else {
            statement.bindLong(9, hidden.intValue());
          } 
          if (wifiAp.getSignalStrength() == null) {
            statement.bindNull(10);
          } else {
            statement.bindLong(10, wifiAp.getSignalStrength().intValue());
          } 
          // Parameter 11 feeds the WHERE clause with the same SSID that parameter 1 writes, so an
          // update can change every column except the key; an entity whose SSID has no row updates
          // 0 rows.
          if (wifiAp.getWifiSsid() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, wifiAp.getWifiSsid());
          } 
        }
      };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "DELETE FROM WifiAp";
        }
      };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "DELETE FROM WifiAp WHERE wifiSsid = ?";
        }
      };
  }
  
  @Override
  public Cursor rawQuery(SupportSQLiteQuery query) {
    // Runs a caller-built query as given and hands back the open cursor, so closing it is the
    // caller's job; no transaction or suspending-transaction check is applied here.
    return this.__db.query(query);
  }
  
  @Override
  public WifiAp getWifiAp(String ssid) {
    // Acquires a pooled query sized for one argument; it must be released after use, which the
    // finally block below does.
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(
        "SELECT * FROM WifiAp WHERE wifiSsid = ?", 1);
    // A null ssid binds NULL, and because wifiSsid = NULL is never true in SQL, the lookup then
    // returns null.
    if (ssid == null) {
      roomSQLiteQuery.bindNull(1);
    } else {
      roomSQLiteQuery.bindString(1, ssid);
    } 
    // Room's guard that throws if this blocking call is made while a suspending transaction is
    // active.
    this.__db.assertNotSuspendingTransaction();
    WifiAp wifiAp = null;
    Cursor cursor = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
    try {
      // Column positions are resolved by name once, before any row is read; a missing column
      // throws here instead of silently reading the wrong field.
      int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiSsid");
      int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiPassword");
      int securityTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiSecurityType");
      int phase2AuthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiPhase2Auth");
      int eapMethodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiEapMethod");
      int identityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identity");
      int anonymousIdentityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "anonymousIdentity");
      int domainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
      int hiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
      int signalStrengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signalStrength");
      // Only the first row is read; when the cursor is empty, wifiAp stays null and null is
      // returned.
      if (cursor.moveToFirst()) {
        String wifiSsid = cursor.getString(ssidIndex);
        String wifiPassword = cursor.getString(passwordIndex);
        String wifiSecurityType = cursor.getString(securityTypeIndex);
        String wifiPhase2Auth = cursor.getString(phase2AuthIndex);
        String wifiEapMethod = cursor.getString(eapMethodIndex);
        String identity = cursor.getString(identityIndex);
        String anonymousIdentity = cursor.getString(anonymousIdentityIndex);
        String domain = cursor.getString(domainIndex);
        Integer hiddenValue;
        // hidden is tested for NULL first because getInt could report 0 and turn a missing value
        // into false; a stored 1 gives true and a stored 0 gives false.
        if (cursor.isNull(hiddenIndex)) {
          hiddenValue = null;
        } else {
          hiddenValue = cursor.getInt(hiddenIndex);
        } 
        Boolean hidden = hiddenValue == null ? null : Boolean.valueOf(hiddenValue.intValue() != 0);
        Integer signalStrength = cursor.isNull(signalStrengthIndex) ? null : Integer.valueOf(cursor.getInt(signalStrengthIndex));
        wifiAp = new WifiAp(wifiSsid, wifiPassword, wifiSecurityType, wifiPhase2Auth, wifiEapMethod, identity, anonymousIdentity, domain, hidden, signalStrength);
      } 
      return wifiAp;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both steps run even when
      // reading throws.
      cursor.close();
      roomSQLiteQuery.release();
    } 
  }
  
  @Override
  public long insertOrReplace(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the insert back.
    this.__db.beginTransaction();
    try {
      long l = this.__insertionAdapterOfWifiAp_1.insertAndReturnId(wifiAp);
      this.__db.setTransactionSuccessful();
      return l;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public void updateRecords(List<? extends WifiAp> list) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Every entity in the list goes through the replace-on-conflict insert, so rows that clash
      // on a unique key are replaced and the rest are added; all of them commit together or none
      // do, and the row ids are discarded.
      this.__insertionAdapterOfWifiAp_1.insert(list);
      this.__db.setTransactionSuccessful();
      return;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public long insert(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Uses the same replace-on-conflict adapter as insertOrReplace, so the two methods behave
      // the same way.
      long l = this.__insertionAdapterOfWifiAp_1.insertAndReturnId(wifiAp);
      this.__db.setTransactionSuccessful();
      return l;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public long insertOrIgnore(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      long l = this.__insertionAdapterOfWifiAp_2.insertAndReturnId(wifiAp);
      this.__db.setTransactionSuccessful();
      return l;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public List<Long> insertAll(List<? extends WifiAp> list) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // One id comes back per entity, in list order, so the position of a skipped entity
      // identifies it; all entities share one transaction.
      List<Long> ids = this.__insertionAdapterOfWifiAp_2.insertAndReturnIdsList(list);
      this.__db.setTransactionSuccessful();
      return ids;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public int deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so the next call can reuse it.
    SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      // Returns the number of rows removed; an empty table gives 0.
      int count = statement.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
      return count;
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAll.release(statement);
    } 
  }
  
  @Override
  public int deleteList(List<? extends WifiAp> list) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity and sums the affected rows, so an entity
      // with no matching row, or a repeated SSID after its first delete, adds 0; three distinct
      // SSIDs of which two are stored give 2.
      int count = this.__deletionAdapterOfWifiAp.handleMultiple(list) + 0;
      this.__db.setTransactionSuccessful();
      return count;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public int countWifiAps(String ssid) {
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(
        "SELECT COUNT(*) FROM WifiAp WHERE wifiSsid = ?", 1);
    if (ssid == null) {
      roomSQLiteQuery.bindNull(1);
    } else {
      roomSQLiteQuery.bindString(1, ssid);
    } 
    this.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
    try {
      // COUNT(*) yields one row even when nothing matches, so a missing or null ssid gives 0; the
      // fallback 0 only covers a cursor with no row at all.
      int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
      return count;
    } finally {
      cursor.close();
      roomSQLiteQuery.release();
    } 
  }
  
  @Override
  public int updateEvent(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when no row has the entity's SSID; updateEntity runs
      // the same adapter and returns the same result.
      int count = this.__updateAdapterOfWifiAp.handle(wifiAp) + 0;
      this.__db.setTransactionSuccessful();
      return count;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public int updateEntity(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      int count = this.__updateAdapterOfWifiAp.handle(wifiAp) + 0;
      this.__db.setTransactionSuccessful();
      return count;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public void delete(WifiAp wifiAp) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The deleted-row count is dropped, so a caller cannot tell whether a matching row existed.
      this.__deletionAdapterOfWifiAp.handle(wifiAp);
      this.__db.setTransactionSuccessful();
      return;
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  // Runs the base implementation inside a single transaction.
  @Override
  public void upsert(WifiAp wifiAp) {
    // Unlike the other writes, no suspending-transaction check runs first; if super.upsert throws,
    // the transaction is never marked successful and everything it wrote is rolled back.
    this.__db.beginTransaction();
    try {
      super.upsert(wifiAp);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    } 
  }
  
  @Override
  public List<WifiAp> getAllWifiAps() {
    // The query takes no arguments, so the pooled query is acquired with a count of 0.
    RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM WifiAp", 0);
    this.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
    try {
      int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiSsid");
      int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiPassword");
      int securityTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiSecurityType");
      int phase2AuthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiPhase2Auth");
      int eapMethodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wifiEapMethod");
      int identityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identity");
      int anonymousIdentityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "anonymousIdentity");
      int domainIndex = CursorUtil.getColumnIndexOrThrow(cursor, "domain");
      int hiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hidden");
      int signalStrengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signalStrength");
      // The list is presized to the row count; moveToNext starts before the first row, so the loop
      // visits each row once and an empty table yields an empty list, never null.
      ArrayList<WifiAp> arrayList = new ArrayList<WifiAp>(cursor.getCount());
      while (cursor.moveToNext()) {
        String wifiSsid = cursor.getString(ssidIndex);
        String wifiPassword = cursor.getString(passwordIndex);
        String wifiSecurityType = cursor.getString(securityTypeIndex);
        String wifiPhase2Auth = cursor.getString(phase2AuthIndex);
        String wifiEapMethod = cursor.getString(eapMethodIndex);
        String identity = cursor.getString(identityIndex);
        String anonymousIdentity = cursor.getString(anonymousIdentityIndex);
        String domain = cursor.getString(domainIndex);
        Integer hiddenValue;
        if (cursor.isNull(hiddenIndex)) {
          hiddenValue = null;
        } else {
          hiddenValue = cursor.getInt(hiddenIndex);
        } 
        // Same NULL-preserving conversion as getWifiAp: NULL stays null, 0 becomes false and any
        // other integer, such as 2, becomes true.
        Boolean hidden = hiddenValue == null ? null : Boolean.valueOf(hiddenValue.intValue() != 0);
        Integer signalStrength = cursor.isNull(signalStrengthIndex) ? null : Integer.valueOf(cursor.getInt(signalStrengthIndex));
        WifiAp wifiAp = new WifiAp(wifiSsid, wifiPassword, wifiSecurityType, wifiPhase2Auth, wifiEapMethod, identity, anonymousIdentity, domain, hidden, signalStrength);
        arrayList.add(wifiAp);
      } 
      return arrayList;
    } finally {
      // Cleanup mirrors getWifiAp, so the pooled query is returned even if a row fails to convert.
      cursor.close();
      roomSQLiteQuery.release();
    } 
  }
}
