package com.ralrilin.lazy.upload;

import app.logging2.Logger;
/**
 * Stateless holder for a static helper; the listener argument is not read.
 */
public final class UploadProgress {

    // Shared progress handler for UploadListener implementations: only logs the value
    public static void logProgress(UploadTask.UploadListener listener, double progress) {
        Logger.debug("UploadTask", "onProgress: " + progress);
    }

}
