/*
 * Stores key-value configuration rows in a single SQLite table and exposes them as a content
 * provider. Each provider method passes its own context to a static counterpart, so code holding
 * only a Context can use the same insert, bulk insert, delete and query paths. All of these share
 * one lazily created database helper. Writes notify observers of the given URI, updates are
 * refused, and deletes run only when the calling package passes a name check.
 */
package io.esper.remoteconfig.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import app.config.remote.RemoteConfigConstants;
import app.logging2.Logger;

import java.util.Map;

public class RemoteConfigProvider extends ContentProvider {


    /**
     * Code 1 is the whole config collection and code 2 is a single row addressed by a trailing
     * number; both are registered in the static block at the end of the class.
     */
    static final UriMatcher uriMatcher;
    public static final Uri CONTENT_URI = Uri.parse("content://io.esper.remoteconfig.RemoteConfigProvider/config");

    /**
     * Loaded once when the class initialises; queries map requested column names through it.
     */
    static Map<String, String> projectionMap = RemoteConfigConstants.getDefaultParams();


    private static class ConfigDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Declared volatile so that a thread seeing a non-null value also sees a fully built
         * helper in the double-checked getInstance.
         */
        private static volatile ConfigDatabaseHelper instance;

        private ConfigDatabaseHelper(final Context context) {
            super(context, "remoteconfig", null, 1);
        }

        /**
         * Only the first call's context is used to build the helper; later calls get the same
         * instance whatever context they pass.
         */
        public static ConfigDatabaseHelper getInstance(final Context context) {
            if (instance == null) {
                synchronized (ConfigDatabaseHelper.class) {
                    if (instance == null)
                        instance = new ConfigDatabaseHelper(context);
                }
            }
            return instance;
        }


        @Override
        public void onCreate(final SQLiteDatabase sqLiteDatabase){

                // The UNIQUE clause makes a second write with an existing key replace the old row,
                // so each key has at most one row.
                sqLiteDatabase.execSQL(" CREATE TABLE config (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, value TEXT NOT NULL,modulename TEXT,appname TEXT,UNIQUE ( key) ON CONFLICT REPLACE );");

                sqLiteDatabase.execSQL("CREATE INDEX configindex ON config (key)");

        }

        @Override
        public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion){

        }
    }



    @Override
    public boolean onCreate() {
        return true;
    }

    public static int insertAll(final Context context, final Uri uri, final ContentValues[] values) {
        int numInserted = 0;
        long rowId = 0;
        final SQLiteDatabase db = ConfigDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {

            // Every row goes in under one transaction. replace returns -1 on failure, and the
            // thrown exception skips setTransactionSuccessful, so endTransaction rolls back all
            // rows written so far.
            for (ContentValues cv : values) {
                rowId = db.replace("config", null, cv);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
                // Reached only when all rows succeeded, so observers are notified once per batch
                // and the count equals the array length. An empty array still commits, notifies
                // and returns 0.
                db.setTransactionSuccessful();
                context.getContentResolver().notifyChange(uri, null);
                numInserted = values.length;

        } finally {
            db.endTransaction();
        }
        Logger.debug("RemoteConfigProvider", "bulkInsert " + uri + " number of rows :" + numInserted);
        return numInserted;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return insertAll(getContext(), uri, values);
    }

    /**
     * The caller-name check runs before any database work, and a caller that fails it gets 0, the
     * same result as a delete that matched nothing.
     */
    public static int deleteRows(final Context context, Uri uri, final String selection, final String[] selectionArgs) {
        // Only this app and io.esper.tesseract may delete
        String callingPackageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());

        if (!context.getPackageName().equals(callingPackageName)
            && !"io.esper.tesseract".equals(callingPackageName)) {
            return 0;
        }

        int deletedRows = 0;
        final SQLiteDatabase db = ConfigDatabaseHelper.getInstance(context).getWritableDatabase();
        // Only the collection URI is accepted; a single-row URI ends in IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
                // A non-null selection is used as a column name compared with the first selection
                // argument, so a selection of "key" with one key as the argument deletes that
                // key's row. A null selection deletes every row.
                if (selection == null)
                    deletedRows = db.delete("config", selection, selectionArgs);
                else
                    deletedRows = db.delete("config", selection + " = ? ", selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Not supported");
        }
        context.getContentResolver().notifyChange(uri, null);
        Logger.debug("RemoteConfigProvider", "delete " + uri + " row id :" + deletedRows);
        return deletedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return deleteRows(getContext(), uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            // All config rows
            case 1:
                return "vnd.android.cursor.dir/vnd.esper.config";
            // A single config row
            case 2:
                return "vnd.android.cursor.item/vnd.esper.config";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    public static Uri insertRow(final Context context, final ContentValues values, Uri uri) {
        Logger.debug("RemoteConfigProvider", "insert " + uri);
        // A conflict on key replaces the existing row; on failure insertWithOnConflict returns -1.
        long rowid = ConfigDatabaseHelper.getInstance(context).getWritableDatabase().insertWithOnConflict("config",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE);
        context.getContentResolver().notifyChange(uri, null);
        // The new row id becomes the last path segment, so row 5 gives a URI ending in config/5,
        // which getType classifies as a single row.
        return CONTENT_URI.buildUpon().appendPath("" + rowid).build();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insertRow(getContext(), values, uri);
    }

    public static Cursor queryConfig(final Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setStrict(true);

        SQLiteDatabase db = ConfigDatabaseHelper.getInstance(context).getReadableDatabase();

        queryBuilder.setTables("config");
        // Requested columns are translated through projectionMap, and the builder rejects any
        // column name the map does not contain.
        queryBuilder.setProjectionMap(projectionMap);
        Cursor cursor = queryBuilder.query(db, projection, selection,
            selectionArgs, null, null, sortOrder);
        // The caller receives the open cursor and is responsible for closing it.
        return cursor;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        return queryConfig(getContext(), uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows can be changed only by inserting again with the same key, which replaces the old
        // row.
        throw new IllegalArgumentException("Not supported");
    }


    static {
        // NO_MATCH makes any other path return -1, which getType and deleteRows treat as
        // unsupported.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("io.esper.remoteconfig.RemoteConfigProvider", "config", 1);
        uriMatcher.addURI("io.esper.remoteconfig.RemoteConfigProvider", "config/#", 2);
    }

}
