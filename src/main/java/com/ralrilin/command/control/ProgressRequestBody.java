/*
 * Streams a file as an OkHttp request body in 8192-byte chunks and reports the fraction written so
 * far to a callback after each chunk. The completed flag is set once a write finishes, which
 * silences progress for any later writeTo call on the same instance.
 */
package com.ralrilin.command.control;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    /**
     * Set only when writeTo returns normally. A write that throws leaves it false, so a later
     * attempt still reports progress.
     */
    private boolean completed;

    private final File file;
    private final ProgressCallback progressCallback;
    /**
     * Stored as given and may be null, in which case contentType() returns null.
     */
    private final MediaType contentType;

    public ProgressRequestBody(final File file, MediaType contentType, final ProgressCallback progressCallback) {
        if (file == null) {
            throw new NullPointerException("content == null");
        }
        if (progressCallback == null) {
            throw new NullPointerException("progressCallback == null");
        }

        this.file = file;
        this.contentType = contentType;
        this.progressCallback = progressCallback;
    }

    @Override
    public long contentLength() {
        // Reads the file's size on each call, so the value reflects the file at that moment.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        InputStream in = new BufferedInputStream(new FileInputStream(file));

        try {
            byte[] buffer = new byte[8192];
            int uploaded = 0;
            int read;
            int total = (int) contentLength();
            // If reads return 8192, 8192 and 3616 bytes of a 20000-byte file, the callback gets
            // 0.4096, 0.8192 and 1.0. An empty file skips the loop, so no progress is reported and
            // no division by zero occurs.
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;

                // Progress is only reported during the first write
                if (!completed) {
                    progressCallback.onProgress(uploaded / (double) total);
                }
            }
        } finally {
            // Closing in finally releases the file handle even when a sink write throws.
            in.close();
        }

        completed = true;
    }
}
