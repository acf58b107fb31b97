package com.ralrilin.command.control;

import android.content.Context;

import com.ralrilin.lazy.upload.UploadTask;

import java.io.File;

import o.v;
import o.w;

public class LogUploader {

    public static void uploadLog(Context ctx,
                                 File logFile,
                                 String fileName,
                                 String logMimeType,
                                 String partName,
                                 String url,
                                 String encryptionKey,
                                 UploadTask.UploadListener uploadListener) {

        if (logFile == null || !logFile.exists() || !logFile.isFile()) {
            throw new IllegalArgumentException("log file");
        }

        if (logMimeType == null || logMimeType.isEmpty()) {
            throw new IllegalArgumentException("mime type");
        }

        if (partName == null || partName.isEmpty()) {
            throw new IllegalArgumentException("content name");
        }

        ProgressRequestBody.ProgressCallback progressCallback = uploadListener::onProgress;
        w.b part = w.b.c(partName, fileName,
                new ProgressRequestBody(logFile, v.d(logMimeType), progressCallback));

        UploadTask task = new UploadTask(part, url, uploadListener, encryptionKey);
        task.upload();
    }
}
