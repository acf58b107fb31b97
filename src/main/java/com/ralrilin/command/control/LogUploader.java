/*
 * Validates a log file and its upload parameters, then wraps the file in a ProgressRequestBody
 * that forwards write progress to the listener's onProgress. That body goes into a multipart form
 * part, which is handed to an UploadTask that sends it to the given url.
 */
package com.ralrilin.command.control;

import android.content.Context;

import com.ralrilin.lazy.upload.UploadTask;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class LogUploader {

    public static void uploadLog(Context context,
                                 File logFile,
                                 String fileName,
                                 String logMimeType,
                                 String partName,
                                 String url,
                                 String commandId,
                                 UploadTask.UploadListener uploadListener) {

        // Rejects a missing path or a directory with IllegalArgumentException before any request
        // is built.
        if (logFile == null || !logFile.exists() || !logFile.isFile()) {
            throw new IllegalArgumentException("log file");
        }

        if (logMimeType == null || logMimeType.isEmpty()) {
            throw new IllegalArgumentException("mime type");
        }

        if (partName == null || partName.isEmpty()) {
            throw new IllegalArgumentException("content name");
        }

        // A bound method reference evaluates uploadListener at once, so a null listener throws
        // NullPointerException here. fileName, url and commandId are passed on without checks.
        ProgressRequestBody.ProgressCallback progressCallback = uploadListener::onProgress;
        MultipartBody.Part part = MultipartBody.Part.createFormData(partName, fileName,
                new ProgressRequestBody(logFile, MediaType.parse(logMimeType), progressCallback));

        UploadTask task = new UploadTask(part, url, uploadListener, commandId);
        task.upload();
    }
}
