/*
 * Copies a stream into a new entry in the shared Download collection through MediaStore. The entry
 * is inserted as pending, filled through an output stream from the content resolver, then marked
 * not pending; if anything throws along the way, the inserted row is deleted. The input stream is
 * closed before the method returns, so callers hand over ownership of it and must not reuse it.
 */
package io.selvarex.commons;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.logging2.Logger;

import java.io.FileInputStream;
import java.io.OutputStream;

public class MediaStoreUtils {

    public static void saveToDownloads(Context context, String filename, String mimeType, FileInputStream inputStream) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        Uri uri = null;
        try {
            contentValues.put(MediaStore.MediaColumns.TITLE, filename);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            // Places the file under Download in the primary external volume named in the insert
            // below.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/");
            // While pending, the entry is hidden from other apps, so no one reads a half-written
            // file.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, Boolean.TRUE);

            if (!TextUtils.isEmpty(mimeType)) {
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            }

            // insert returns null instead of throwing when the row cannot be created.
            uri = contentResolver.insert(MediaStore.Files.getContentUri("external_primary"), contentValues);
            if (uri == null) {
                Logger.debug("MediaStoreUtils", "insertIntoDB: uri is null");
                return;
            }

            if (inputStream == null) {
                Logger.debug("MediaStoreUtils", "insertIntoDB: input stream is null, can't fetch the file");
                return;
            }

            OutputStream outputStream = contentResolver.openOutputStream(uri, "rw");
            if (outputStream == null) {
                Logger.debug("MediaStoreUtils", "insertIntoDB: outputStream is null");
                return;
            }

            try {
                // Copies 8192 bytes at a time until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // inputStream is closed here on the success path. The finally block below closes it
            // for the early returns and the catch.
            inputStream.close();

            ContentValues updateValues = new ContentValues();
            // Clearing IS_PENDING publishes the finished file; the logged count is the number of
            // rows this update changed.
            updateValues.put(MediaStore.MediaColumns.IS_PENDING, Boolean.FALSE);
            int numRowsUpdated = contentResolver.update(uri, updateValues, null, null);
            Logger.debug("MediaStoreUtils", "insertIntoDB: MediaStore Write finished: " + numRowsUpdated);
        } catch (Exception e) {
            Logger.errorWithThrowable("MediaStoreUtils", "insertIntoDB: Error", e);
            if (uri != null) {
                try {
                    // Removes the half-written pending entry; a failure to delete is ignored, so
                    // the original error stays the one logged.
                    contentResolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
