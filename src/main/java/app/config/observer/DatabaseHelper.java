package app.config.observer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import io.esper.analytics.models.LogSeverity;
import io.esper.remoteconfig.database.RemoteConfigProvider;
import io.esper.remoteconfig.network.ConfigItemModel;
import io.esper.remoteconfig.network.ConfigModel;
import io.selvarex.commons.QueryBuilder;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.config.remote.ConfigSyncStore;
import app.config.remote.RemoteConfigFallbackUtilsKt;
import app.logging2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reads and writes remote config key/value rows through the content provider, and switches to the
 * RemoteConfigFallbackUtilsKt calls when the resolver throws SecurityException. writeData can
 * delete all rows, then bulk-inserts the model's results and records the sync version and time in
 * ConfigSyncStore. getValue queries one key; on the fallback path it blocks on a latch until the
 * callback answers. DataManager calls getValue on cache misses and writeData when a new config is
 * applied.
 */
public class DatabaseHelper  {
       protected void writeData(Context context,ConfigModel configModel) {

           // When the model asks for a clear, rows are removed before the insert, so rows absent
           // from this response are not kept alongside the new ones.
           if(configModel.doClearData()) {
               try {
                   context.getContentResolver().delete(RemoteConfigProvider.CONTENT_URI, null, null);
                   Logger.debug("RemoteConfig : DatabaseHelper", "writeData: Delete call data clear data flag enabled");

               } catch (SecurityException e) {
                   Logger.errorWithThrowable("RemoteConfig : DatabaseHelper", "writeData: SecurityException occurred", e);
                   // The fallback mirrors the null-selection delete above. Its callback only logs
                   // the row count, and nothing here waits for it.
                   RemoteConfigFallbackUtilsKt.deleteData(QueryBuilder.buildQueryParams(null, "DELETE", null, null, null, null, null, null, null), new Function1<Object, Unit>() {
                       @Override
                       public Unit invoke(Object o) {
                           try {
                               Logger.debug("RemoteConfig : DatabaseHelper", "writeData: number of rows deleted: " + QueryBuilder.toInt(o));
                           } catch (Exception e) {
                               Logger.errorWithThrowable("RemoteConfig : DatabaseHelper", "writeData: Exception occurred", e);
                           }
                           return null;
                       }
                   });
               }
           }
            // A null or empty result list skips both the insert and the version update, but the
            // sync time below is still written.
            List<ConfigItemModel> configItemList = configModel.getResults();
           if (configItemList != null && configItemList.size() > 0) {
                //converting config list object to contentValues
                List<ContentValues> contentValuesList = new ArrayList<>();

                 // Each item becomes one row with key and value columns; for example, two results
                 // produce a two-element array for a single bulkInsert call.
                 for (ConfigItemModel data : configItemList) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("key", data.getKey());
                    contentValues.put("value", data.getValue());
                    contentValuesList.add(contentValues);
                }

                //converting to array
                ContentValues[] contentValuesArray = new ContentValues[contentValuesList.size()];
                contentValuesList.toArray(contentValuesArray);

                try {
                    //bulk Insert
                    int numRows = context.getContentResolver().bulkInsert(RemoteConfigProvider.CONTENT_URI, contentValuesArray);
                    Logger.debug("RemoteConfig : DatabaseHelper", "writeData: number of rows inserted " + numRows);
                }catch (SecurityException e) {
                     LoggerKt.logFailureFull("writeData: security exception occurred while writing remote config data to db", e, FailureEvents.handledRuntimeExceptionFailure("RemoteConfig : DatabaseHelper", "Remote Config", "RemoteConfig : DatabaseHelper"),LogSeverity.CRITICAL);
                    // The fallback receives the rows as a JSON serialization of the ContentValues
                    // list, not the array that was passed to bulkInsert.
                    RemoteConfigFallbackUtilsKt.bulkInsert(QueryBuilder.buildQueryParams(null, "BATCH_INSERT", null, null, null, null, new Gson().toJson(contentValuesList), null, null), new Function1<Object, Unit>() {
                        @Override
                        public Unit invoke(Object o) {
                            try {
                                Logger.debug("RemoteConfig : DatabaseHelper", "writeData: number of rows inserted: " + QueryBuilder.toInt(o));
                            } catch (Exception e) {
                                Logger.errorWithThrowable("RemoteConfig : DatabaseHelper", "writeData: Exception occurred", e);
                            }
                            return null;
                        }
                    });

                }
               // The version is stored even when bulkInsert threw, because nothing waits on the
               // fallback callback. SyncAndSaveConfig sends this version with its next request.
               ConfigSyncStore.setLastSyncVersion(context, configModel.getVersion());
            }
           //record the local time of this sync
           ConfigSyncStore.setLastSyncTime(context,System.currentTimeMillis());
           Logger.debug("RemoteConfig : DatabaseHelper", "writeDataconfig: write complete and success!!");
       }


    /**
     * Returns the value column of the first row whose key matches. It returns null when the cursor
     * is null, has no rows, or the fallback answers nothing in time. An empty string can also come
     * back, and DataManager treats it like null.
     */
    public String getValue(Context context, String key) {
        // A one-element array, so the anonymous callback below can assign the result; Java only
        // lets inner classes capture effectively final locals.
        final String[] value = {null};
        try {
            Cursor cursor = context.getContentResolver().query(RemoteConfigProvider.CONTENT_URI, new String []{"value"}, "key=?", new String[]{key},null);

            if (cursor != null){
                if (cursor.moveToFirst()) {
                    value[0] = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
            if (cursor != null){
                cursor.close();
            }
            return value[0];
        }catch (SecurityException e) {
            LoggerKt.logFailureFull("getValue: security exception occurred while fetching remote config key: " + key, e, FailureEvents.handledRuntimeExceptionFailure("RemoteConfig : DatabaseHelper", "Remote Config", "RemoteConfig : DatabaseHelper"),LogSeverity.CRITICAL);
            // Blocks the calling thread until the callback fires or CACHE_TTL_SECONDS seconds
            // pass. A timeout or interrupt returns null, which DataManager records as missing.
            final CountDownLatch latch = new CountDownLatch(1);
            RemoteConfigFallbackUtilsKt.getValue(QueryBuilder.buildQueryParams(null, "GET", new String []{"value"}, "key=?", new String[]{key}, null, null,null,null), new Function1<Object, Unit>() {
                @Override
                public Unit invoke(Object o) {
                    // A non-null fallback result is converted with String.valueOf, so a value that
                    // is not a string arrives as its text form.
                    value[0] = o == null ? null : String.valueOf(o);
                    latch.countDown();
                    return null;
                }
            });
            try {
                // The await result is ignored: on timeout the method returns whatever value[0]
                // holds, which is normally still null.
                latch.await(RemoteConfigFallbackUtilsKt.getCACHE_TTL_SECONDS(), TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
               Logger.errorWithThrowable("RemoteConfig : DatabaseHelper", "getValue: InterruptedException occurred", ex);
            }
            return value[0];
        }
    }
}
