/*
 * Uploads a bug report given as a content URI. startUpload runs a background task that reads the
 * upload URL, command id and command object id from the "bugreportPrefs" preferences. The task
 * copies the URI's content into a file in the app's external files directory and sends that file
 * through UploadTask as the multipart part "bugreport_file". Every early exit, and the upload
 * listener's success and failure callbacks, reports the outcome with
 * CommandStatusUtils.broadcastCommandStatus keyed by the stored command object id. The upload URL
 * must already be stored in those preferences; otherwise the task only broadcasts a failure.
 */
package com.ralrilin.elrarex.manager;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.ralrilin.lazy.upload.UploadProgress;
import com.ralrilin.lazy.upload.UploadTask;
import com.ralrilin.elrarex.utils.CommandStatusUtils;
import com.ralrilin.elrarex.utils.DpcBaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.PrefsHelper;
import io.selvarex.commons.SharedDataWrapper;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BugReportUploader {
    /**
     * Kept so that each upload task can be built with it; the task itself holds it only through a
     * WeakReference.
     */
    private final Context appContext;

    public BugReportUploader(Context context) {
        this.appContext = context;
    }

    public void startUpload(Uri bugReportUri) {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once.
        new BugReportUploadTask(appContext, bugReportUri).execute();
    }

    /**
     * Static nested class, so it keeps no implicit reference to the outer uploader. The outcome is
     * reported by broadcasts, not by the String result, which is null on every return path of
     * doInBackground.
     */
    private static class BugReportUploadTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<Context> contextRef;
        private Uri bugReportUri = null;

        BugReportUploadTask(Context contextRef, Uri bugReportUri) {
            this.contextRef = new WeakReference<>(contextRef);
            this.bugReportUri = bugReportUri;
        }

        @Override
        protected String doInBackground(Void... voids) {
            SharedDataWrapper sharedDataWrapper = PrefsHelper.getPreferences(
                    contextRef.get(), "bugreportPrefs", Context.MODE_PRIVATE);
            // Missing preferences fall back to an empty URL, an empty command id and an object id
            // of -1. An empty URL leads to the generic failure broadcast further down, after the
            // file has already been copied.
            String bugreportUrl = sharedDataWrapper.getStringOrDefault("bugreportUrl", "");
            String commandId =  sharedDataWrapper.getStringOrDefault("commandId", "");
            long commandObjectId =  sharedDataWrapper.getLongOrDefault("commandObjectId", -1L);

            if (bugReportUri != null) {
                ParcelFileDescriptor pfd;

                try {
                    // Opens the URI read-only ("r"); the descriptor feeds the input stream used
                    // for the local copy.
                    pfd = contextRef.get().getContentResolver()
                            .openFileDescriptor(bugReportUri, "r");
                } catch (IOException e) {
                    LoggerKt.logFailureThrowable("doInBackground: Failed to open bugreport URI with PFD", e,
                            FailureEvents.parseFailure("BugReportManager", "Bug report", null));
                    CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                            commandObjectId, false,
                            "Failed to upload bugreport, reason: Unable to open generated bugreport");
                    return null;
                }

                // A null descriptor is reported with the same message as an open failure, so the
                // status receiver cannot tell the two cases apart.
                if (pfd == null) {
                    CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                            commandObjectId, false,
                            "Failed to upload bugreport, reason: Unable to open generated bugreport");
                    return null;
                }

                FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                FileOutputStream fileOutputStream = null;
                File file;

                // The last path segment becomes the name of the local copy. Without it the else
                // branch closes the stream and descriptor and reports the URI as invalid.
                if (bugReportUri.getLastPathSegment() != null) {
                    try {
                        File externalFilesDir = contextRef.get().getExternalFilesDir(null);
                        String lastPathSegment = bugReportUri.getLastPathSegment();
                        // getExternalFilesDir can return null when external storage is
                        // unavailable. Both values are concatenated into the failure message
                        // without a separator.
                        if (externalFilesDir != null && lastPathSegment != null) {
                            file = new File(contextRef.get().getExternalFilesDir(null),
                                    bugReportUri.getLastPathSegment());
                            fileOutputStream = new FileOutputStream(file);
                        } else {
                            CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                                    commandObjectId, false,
                                    "Failed to upload bugreport, reason: received null " +
                                            "reference, externalFilesDir: " + externalFilesDir
                                    + "lastPathSegment: " + lastPathSegment);
                            return null;
                        }
                        // Copies in 1024-byte chunks until read returns -1. For example, a
                        // 2500-byte report is written as 1024, 1024 and then 452 bytes.
                        byte[] buf = new byte[1024];
                        int read;
                        while ((read = fileInputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, read);
                        }
                    } catch (IOException | NullPointerException e) {
                        // An IOException or a NullPointerException during the copy ends the task
                        // with a failure status that carries the exception's localized message.
                        Logger.errorWithThrowable("BugReportManager", "doInBackground: error uploading bug", e);
                        CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                                commandObjectId, false,
                                "Failed to upload bugreport, reason: " +
                                        e.getLocalizedMessage());
                        return null;
                    } finally {
                        // This block also runs when the try returns early, so the input stream is
                        // closed on every path. The output stream is flushed and closed only if it
                        // was opened.
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            Logger.errorWithThrowable("BugReportManager", "doInBackground: failed to clean input stream", e);
                        }
                        if(fileOutputStream != null){
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                Logger.errorWithThrowable("BugReportManager", "doInBackground: failed to clean output stream", e);
                            }
                        }
                    }

                    // The file has already been fully written and closed by the finally block, so
                    // the request body reads the complete copy.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/zip"), file);
                    // The name sent to the server comes from buildLogZipName, not from the local
                    // file name taken from the URI.
                    String fileNameForReupload = DpcUtils.buildLogZipName(contextRef.get(),
                            CommonConstants.LogType.BUG_REPORT);
                    MultipartBody.Part filePart = MultipartBody.Part.createFormData("bugreport_file", fileNameForReupload, requestBody);

                    Bundle authDetails = DpcBaseUtils.getAuthDetailsBundle(contextRef.get());

                    // The auth bundle is only null-checked here; a missing bundle or an empty URL
                    // produces the generic failure instead of an upload.
                    if (bugreportUrl.isEmpty() || authDetails == null) {
                        CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                                commandObjectId, false,
                                "Something went wrong with internal operations. Please try again later");
                    } else {
                        // Progress is only logged. Success broadcasts a positive status with no
                        // message, and failure broadcasts the listener's message.
                        UploadTask uploadTask = new UploadTask(filePart, bugreportUrl, new UploadTask.UploadListener() {
                            @Override
                            public void onProgress(double percentage) {
                                UploadProgress.logProgress(this, percentage);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                                        commandObjectId, true, null);
                            }

                            @Override
                            public void onFailure(String message) {
                                CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                                        commandObjectId, false,
                                        "Failed to upload bugreport, reason = " + message);
                            }
                        }, commandId);
                        // The final status arrives later through the listener callbacks, not from
                        // this call.
                        uploadTask.upload();
                    }
                } else {
                    // In this branch nothing else owns the descriptor, so both the stream and the
                    // descriptor are closed before reporting.
                    try {
                        fileInputStream.close();
                        pfd.close();
                    } catch (IOException e) {
                        Logger.errorWithThrowable("BugReportManager", "doInBackground: failed to clean input stream", e);
                    }
                    CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                            commandObjectId, false,
                            "Failed to upload bugreport, reason: BugReport URI given by system is " +
                                    "invalid.");
                }
            } else {
                // Reached when the caller passed a null URI; the preference values are still read,
                // only to obtain the command object id.
                CommandStatusUtils.broadcastCommandStatus(contextRef.get(),
                        commandObjectId, false,
                        "Failed to upload bugreport, reason: BugReport URI and path given is invalid.");
            }
            return null;
        }
    }
}
