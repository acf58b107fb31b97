/*
 * Runs one resumable HTTP or HTTPS download on a static thread pool and keeps its persisted
 * record, reached through the inherited delegate, up to date. start queues runDownload.
 * runDownload checks state under the lock, may skip the transfer when an existing type-7 file
 * already matches its hash, compares the stored last-modified time and size with the server to
 * choose between resuming and restarting, and sends a Range request from the current file length.
 * performTransfer then copies bytes until end of stream or a stop request. State changes go
 * through setState, which stores the state and fires events, and most failures go through
 * failWithError. Bytes downloaded is the on-disk length, so progress persists across runs.
 */
package com.alviza.installer.download;

import android.os.Build;
import android.text.TextUtils;

import com.alviza.installer.HashUtils;
import com.alviza.installer.InstallerHolder;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

import io.selvarex.commons.CommonConstants.FileAccessType;
import io.selvarex.commons.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

public class DownloadImpl extends DelegatingDownload implements Download {

    private static final String TAG = "DownloadImpl";

    /**
     * Shared by every instance and created lazily by ensureExecutors; type-7 downloads run on the
     * secondary pool and all others on the primary, so the two kinds do not queue behind each
     * other.
     */
    private static ExecutorService executor, secondaryExecutor;
    /**
     * Compared against URL.getProtocol(); any other scheme fails the download with code -1 before
     * any connection is opened.
     */
    private static final List<String> allowedProtocols = Arrays.asList("http", "https");

    private final boolean requiresSaf;
    private final String fileName, mimeType;

    /**
     * Guards the read-then-change of state in runDownload, remove and softRemove, and every state
     * write; setState locks it again while callers already hold it, which Java's re-entrant
     * monitors allow.
     */
    private final Object lock = new Object();
    private final DownloadEventDispatcher events;
    private final DownloadFacade facade;
    /**
     * Used for the hash check, for getBytesDownloaded and for removal; runDownload opens its own
     * separate DownloadFile for writing, so progress is read from the file as it is on storage.
     */
    private final DownloadFile fileHandle;

    private final String saveDirectory;
    private final String filePath;
    /**
     * Written by stop on any thread and polled by the transfer loop after each chunk; volatile so
     * the worker sees the write without locking.
     */
    private volatile boolean stopRequested;

    /**
     * Non-storage-access variant, so the file path comes from computeFilePath, and the handle gets
     * a null name and MIME type.
     */
    DownloadImpl(WritableDownload description, String saveDirectory) {
        this(description, saveDirectory, false, null, null);
    }

    /**
     * Throws IllegalArgumentException (through computeFilePath) when the path is not an existing
     * directory, unless storage access is required, in which case the directory path is used as
     * the file path as-is.
     */
    DownloadImpl(WritableDownload description, String saveDirectoryPath, boolean requiresSaf, String fileName, String mimeType) {
        super(description);
        Logger.debug(TAG, "DownloadImpl: requiresSAF = " + requiresSaf);
        Logger.debug(TAG, "DownloadImpl: fileName = " + fileName);
        Logger.debug(TAG, "DownloadImpl: mimeType = " + mimeType);
        Logger.debug(TAG, "DownloadImpl: saveDirectoryPath = " + saveDirectoryPath);
        // Both helpers receive this before construction finishes; they are built first so later
        // steps and callers always find them set.
        events = new DownloadEventDispatcher(this);
        facade = new DownloadFacade(this);

        // create a pair of thread-pools
        ensureExecutors();

        this.saveDirectory = saveDirectoryPath;
        this.requiresSaf = requiresSaf;
        this.fileName = fileName;
        this.mimeType = mimeType;
        if (requiresSaf) {
            fileHandle = new DownloadFile(saveDirectoryPath, fileName, mimeType, FileAccessType.DOCUMENT);
            filePath = saveDirectoryPath;
        } else {
            filePath = computeFilePath(description.getUrl(), description.getLocalName(), saveDirectoryPath);
            fileHandle = new DownloadFile(this.filePath, fileName, mimeType, FileAccessType.FILE);
        }
    }

    /**
     * On API 24 and later the long variant keeps lengths over 2 GiB from overflowing an int; both
     * variants return -1 when the server gives no length.
     */
    private static long contentLengthOf(HttpURLConnection connection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return connection.getContentLengthLong();
        } else {
            //noinspection deprecation
            return connection.getContentLength();
        }
    }

    /**
     * Same URL and name always give the same path, which is what lets a later run find and resume
     * its partial file.
     */
    private static String computeFilePath(String url, String localName, String saveDirectoryPath) {
        File saveDirectory = new File(saveDirectoryPath);
        if (!saveDirectory.isDirectory()) {
            throw new IllegalArgumentException(saveDirectoryPath);
        }
        String filepath = null;
        try {
            // A non-empty localName wins; otherwise the MD5 hex of the URL is the name, so two
            // downloads of one URL with no local name share one file. If MD5 is unavailable the
            // method returns null.
            String resultingFileName = !TextUtils.isEmpty(localName) ? localName : HashUtils.md5Hex(url);
            filepath = new File(saveDirectory, resultingFileName).getAbsolutePath();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return filepath;
    }

    /**
     * Each pool gets half the reported processors, at least one: 8 cores gives 4 threads per pool,
     * 3 cores gives 1, and 1 core gives 1.
     */
    private void ensureExecutors() {
        if (executor == null || secondaryExecutor == null) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            if (executor == null) {
                int activeCount = cpuCount > 1 ? cpuCount / 2 : 1;
                executor = Executors.newFixedThreadPool(activeCount);
            }
            if (secondaryExecutor == null) {
                int secondaryActiveCount = cpuCount > 1 ? cpuCount / 2 : 1;
                secondaryExecutor = Executors.newFixedThreadPool(secondaryActiveCount);
            }
        }
    }

    /**
     * Uses a separate connection only to read headers: any difference in last-modified time or
     * length from the stored values counts as changed. Example: stored size 1000, server now
     * reports 1200, the difference is -200, so the result is true.
     */
    private boolean isContentChanged(URL toVerify) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(toVerify.openConnection());
        long firstDiff = getRemoteLastModified() - connection.getLastModified();
        long secondDiff = getTotalSize() - contentLengthOf(connection);
        boolean result = (firstDiff != 0 || secondDiff != 0);
        connection.disconnect();

        return result;
    }

    private static boolean isSupportedProtocol(String protocol) {
        return allowedProtocols.contains(protocol);
    }

    /**
     * 206 Partial Content falls in this range, so ranged replies pass as well as 200.
     */
    private static boolean isSuccessCode(int statusCode) {
        return (statusCode >= 200 && statusCode < 300);
    }

    /**
     * Appends to whatever the caller already positioned, counting from the current file length so
     * progress events reflect the whole file and not just this run.
     */
    private void performTransfer(InputStream iStream, DownloadFile outputFile) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream in = new BufferedInputStream(iStream, buffer.length);
        long lastStatusTransferred = getBytesDownloaded();
        long totalBytesTransferred = lastStatusTransferred;
        Logger.debug(TAG, "performTransfer: transferring");

        // The output stream must exist before the loop's first write.
        outputFile.createOutputStream();

        while (true) {
            int amountRead = in.read(buffer);
            if (amountRead == -1) {
                break;
            }
            outputFile.write(buffer, 0, amountRead);
            totalBytesTransferred += amountRead;

            // Notify every 512kb bytes (notifyProgress delivers onProgress with false)
            if ((totalBytesTransferred - lastStatusTransferred) > 524288) {
                events.notifyProgress();
                lastStatusTransferred = totalBytesTransferred;
            }

            // Checked after each write, so a stop takes effect after at most one more buffer; the
            // bytes already written stay on disk and the next run resumes from them.
            if (stopRequested) {
                synchronized (lock) {
                    setState(DownloadState.STOPPED);
                    save();
                    // Cleared so a later start is not stopped immediately by a request that was
                    // already honoured.
                    stopRequested = false;
                    Logger.debug(TAG, "performTransfer: stop signaled");
                }
                return;
            }
        }

        // When the server recorded a length, completion requires the file length to equal it; any
        // other count fails with code -1.
        if (getTotalSize() >= 0 && getBytesDownloaded() != getTotalSize()) {
            final String message = "premature EOF";
            Logger.debug(TAG, "performTransfer: " + message);
            failWithMessage(message, -1);
            return;
        }
        // Reached only when the length matches, or when no length was recorded, so an
        // unknown-length download completes at end of stream.
        synchronized (lock) {
            setState(DownloadState.COMPLETED);
            save();
        }

        Logger.debug(TAG, "performTransfer: completed");
    }

    /**
     * Truncating and seeking to 0 makes getBytesDownloaded report 0, so the next Range header asks
     * for the whole body.
     */
    private static void resetFile(DownloadFile outputFile) throws IOException {
        Logger.debug(TAG, "resetFile: filename "+ outputFile.getName());

        outputFile.setLength(0);
        outputFile.seek(0);
    }

    /**
     * Runs on a pool thread. Every exit path either returns early, sets a final state, or passes
     * through failWithError, and the finally block always releases the stream, file and
     * connection.
     */
    private void runDownload() {
        DownloadFile outputFile = null;
        HttpURLConnection connection = null;
        InputStream inStream = null;
        try {
            // Plain files use random access so the writer can seek to the resume offset;
            // storage-access documents use document access.
            if (requiresSaf) {
                outputFile = new DownloadFile(this.saveDirectory, this.fileName, this.mimeType, FileAccessType.DOCUMENT);
            } else {
                outputFile = new DownloadFile(this.filePath, this.fileName, this.mimeType, FileAccessType.RANDOM_ACCESS);
            }

            synchronized (lock) {
                DownloadState currentState = getState();
                Logger.debug(TAG, "run: download file = " + this.fileName + " state = " + currentState);

                // Stops a second queued run from writing the same file while the first is still
                // going.
                if (currentState.equals(DownloadState.RUNNING)) {
                    Logger.debug(TAG, "run: already running, ignoring call");
                    return;
                }

                // For type-7 downloads whose file already hashes to the expected value, the whole
                // transfer is skipped and the download is marked complete, which also fires
                // onCompleted.
                if (hasExistingFileWithSameHash()) {
                    Logger.debug(TAG, "run: download file = " + outputFile.getName() + " file with HashExists");
                    setState(DownloadState.COMPLETED);
                    save();
                    events.notifyQueued();
                    return;
                }

                Logger.debug(TAG, "run: File already exists but hash differed. Re-downloading...");

                if (currentState.equals(DownloadState.COMPLETED)) {
                    if (hasExistingFileWithSameHash()) {
                        Logger.debug(TAG, "run: already completed, notifying");
                        events.notifyQueued();
                        return;
                    }
                }
                // Done inside the lock right after the checks, so no other run can pass the
                // RUNNING guard in between; this fires onStarted.
                setState(DownloadState.RUNNING);
            }

            URL url = new URL(getUrl());
            String protocol = url.getProtocol();
            // A bad scheme fails with code -1 after RUNNING was already set, so listeners see
            // onStarted followed by onFailed.
            if (!isSupportedProtocol(url.getProtocol())) {
                String message = "protocol unsupported: " + protocol;
                failWithMessage(message, -1);
                Logger.debug(TAG, "run: " + message);
                return;
            }

            // Initialized means length and last-modified time were stored by an earlier run, so
            // the server is asked again to see whether a resume is still valid.
            if (isInitialized()) {
                Logger.debug(TAG, "run: connecting for tamper detection");
                if (isContentChanged(url)) {
                    Logger.debug(TAG, "run: content is tampered, will discard any progress and re-initialize");
                    // Clearing the flag makes the initialization block below record fresh metadata
                    // from this run's response.
                    setInitialized(false);
                    resetFile(outputFile);
                } else if (getBytesDownloaded() == getTotalSize()) {
                    Logger.debug(TAG, "run: no pending transfer");
                    synchronized (lock) {
                        setState(DownloadState.COMPLETED);
                        save();
                    }
                    return;
                }
            } else {
                // With no stored metadata, any leftover bytes cannot be trusted, so the file
                // starts empty.
                resetFile(outputFile);
            }

            Logger.debug(TAG, "run: connecting for transfer");

            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Example: 3,000,000 bytes on disk sends "bytes=3000000-"; after a reset the header is
            // "bytes=0-", which asks for the whole body.
            connection.addRequestProperty("Range", "bytes=" + getBytesDownloaded() + "-");
            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            Logger.debug(TAG, "run: http status code = " + responseCode);
            Logger.debug(TAG, "run: http response message = " + responseMessage);

            // The HTTP status becomes the error code. Example: a 404 reply fails with code 404 and
            // a message built from the server's reason phrase.
            if (!isSuccessCode(responseCode)) {
                failWithMessage("http status = " + responseMessage, responseCode);
                return;
            }

            // The first successful response fixes the expected length and last-modified time that
            // later tamper checks and the completion check compare against; save makes them
            // survive a restart.
            if (!isInitialized()) {
                Logger.debug(TAG, "run: initializing");

                setContentLength(contentLengthOf(connection));

                setLastModified(connection.getLastModified());
                resetFile(outputFile);

                setInitialized(true);
                save();

                Logger.debug(TAG, "run: content len = " + getTotalSize());
                Logger.debug(TAG, "run: remote last modified = " + getRemoteLastModified());
            }

            // Example: a 206 reply with 3,000,000 bytes on disk seeks to 3,000,000 and appends; a
            // 200 reply carries the full body, so the file is truncated and written from 0.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                outputFile.seek(getBytesDownloaded());
            } else {
                Logger.debug(TAG, "run: resume is not supported by server");
                // No support for resume, setup the output stream again
                resetFile(outputFile);
            }

            // Both are nulled after closing so the finally block does not close them a second
            // time.
            inStream = connection.getInputStream();
            performTransfer(inStream, outputFile);
            inStream.close();
            inStream = null;
            outputFile.close();
            outputFile = null;

        } catch (SSLException sslException) {
            Logger.errorWithThrowable(TAG, "run: SSLException error", sslException);
            if (outputFile != null && outputFile.getLength() != 0) {
                Logger.debug(TAG, "run: SSLException error: download is interrupted, and will resume once connection is restored");
                failWithError(sslException, 900);
            } else {
                Logger.debug(TAG, "run: SSLException error: file size is 0, thus failing the download");
                failWithError(sslException, 515);
            }
        } catch (UnknownHostException unknownHostException) {
            Logger.errorWithThrowable(TAG, "run: UnknownHostException error: device not connected to " +
                    "internet or Blocked by firewall", unknownHostException);

            failWithMessage("Not connected to internet or Blocked by firewall", 900);

        } catch (FileNotFoundException fileNotFoundException) {
            Logger.errorWithThrowable(TAG, "run: FileNotFoundException error: Unable to create path, or write file", fileNotFoundException);
            failWithMessage("File cannot be created", 901);
        } catch (Throwable throwable) {
            Logger.debugWithThrowable(TAG, "run: error", throwable);
            failWithError(throwable, 515);
        } finally {
            // Runs on every path, including the early returns inside the lock.
            closeTransfer(inStream, outputFile, connection);
        }
    }

    /**
     * Each release step runs even when an earlier one fails, and close failures are ignored, so
     * the connection is always disconnected when present.
     */
    private static void closeTransfer(InputStream inStream, DownloadFile outputFile, HttpURLConnection connection) {
        try {
            if (inStream != null) {
                inStream.close();
            }
        } catch (IOException ignored) {
        } finally {
            try {
                if (outputFile != null) {
                    outputFile.close();
                }
            } catch (Exception ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Any exception while hashing is logged and treated as no match, so the download proceeds
     * normally.
     */
    private boolean hasExistingFileWithSameHash() {
        // Only type-7 downloads are hash-checked, and only when the file is already on storage.
        if (7 == facade.getType() && fileHandle.exists()) {
            try {
                FileInputStream fileInputStream = fileHandle.openInputStream();
                if (fileInputStream != null) {
                    // The SHA-256 digest is encoded in Base64 and compared to the record's
                    // content-info value ignoring case.
                    String fileHash = HashUtils.computeSha256(fileInputStream, HashUtils.HashEncoding.BASE64);
                    if (fileHash.equalsIgnoreCase(facade.getContentInfoValue())) {
                        Logger.debug(TAG, "run: Download already exists with the same hash. Skipping the download");
                        return true;
                    }
                } else {
                    Logger.debug(TAG, "doesDownloadFileWithHashExist: Unable to fetch FIS, returning false");
                }
            } catch (NoSuchAlgorithmException | IOException e) {
                LoggerKt.logFailureThrowable("doesDownloadFileWithHashExist: " +
                        e.getMessage(), e, FailureEvents.parseFailure(TAG, "Download", "CMS"));
            }
        }
        return false;
    }

    /**
     * Wraps the text in a bare Throwable so message-only failures share the error path of real
     * exceptions.
     */
    private void failWithMessage(String errorMessage, int errorCode) {
        failWithError(new Throwable(errorMessage), errorCode);
    }

    /**
     * Message, code and throwable are stored before the state changes, so onFailed listeners
     * already see them; save then persists the failure.
     */
    private void failWithError(Throwable locError, int errorCode) {
        synchronized (lock) {
            Logger.errorWithThrowable(TAG, "fail: error LocalMessage = " + locError.getLocalizedMessage(), locError);
            setErrorMessage(locError.getLocalizedMessage());
            setErrorCode(errorCode);
            setError(locError);
            setState(DownloadState.FAILED);

            save();
        }
    }

    /**
     * The reference other code should hold, since it hides the setters and save.
     */
    Download getFacade() {
        return facade;
    }

    /**
     * Fires one listener event per state while holding the lock; CREATED fires nothing, and
     * COMPLETED maps to notifyCompleted (onCompleted).
     */
    @Override
    public void setState(DownloadState state) {
        synchronized (lock) {
            // Stored first so a listener that reads getState during the event sees the new value.
            super.setState(state);
            switch (state) {
                case CREATED:
                    break;
                case STOPPED:
                    events.notifyStopped();
                    break;
                case RUNNING:
                    events.notifyStarted();
                    break;
                case COMPLETED:
                    events.notifyCompleted();
                    break;
                case FAILED:
                    events.notifyFailed();
                    break;
            }
        }
    }

    /**
     * Derived from the length on storage and not from a counter, so it is correct after a restart
     * and drops to 0 after resetFile.
     */
    @Override
    public long getBytesDownloaded() {
        return fileHandle.getLength();
    }

    @Override
    public void addListener(DownloadListener listener) {
        events.addListener(listener);
    }

    @Override
    public DownloadFile getFileHandle() {
        return fileHandle;
    }

    /**
     * Removes the stored record by URL but leaves the file on storage; it does nothing while
     * RUNNING.
     */
    @Override
    public void softRemove() {
        synchronized (lock) {
            DownloadState currentState = getState();
            if (currentState.equals(DownloadState.RUNNING)) {
                Logger.debug(TAG, "softRemove: error: download is in running state");
                return;
            }

            InstallerHolder.getInstaller().deleteDownload(getUrl());
            Logger.debug(TAG, "remove: succeed");
        }
        // Runs outside the lock and fires a progress event rather than a removal event.
        events.notifyProgress();
    }

    @Override
    public void removeListener(DownloadListener listener) {
        events.removeListener(listener);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Refuses while RUNNING. Otherwise it deletes the file first and drops the record only if
     * deletion succeeded or there was no regular file to delete.
     */
    @Override
    public void remove() {
        synchronized (lock) {
            DownloadState currentState = getState();
            if (currentState.equals(DownloadState.RUNNING)) {
                Logger.debug(TAG, "remove: error: download is in running state");
                return;
            }
            // If deletion fails, the file is only scheduled for deletion when the JVM exits, and
            // the record is kept.
            if (fileHandle.isFile() && !fileHandle.delete()) {
                fileHandle.deleteOnExit();
                Logger.debug(TAG, "remove: pending, called delete on exit");
            } else {
                InstallerHolder.getInstaller().deleteDownload(getUrl());
                Logger.debug(TAG, "remove: succeed");
            }
        }
        // Fires after both successful paths, including the delete-on-exit case; the early return
        // for RUNNING skips it.
        events.notifyRemoved();
    }

    /**
     * Same value as getFilePath; in storage-access mode this is the directory path passed to the
     * constructor.
     */
    @Override
    public String getSavePath() {
        return filePath;
    }

    /**
     * Does nothing unless PrefsHelper.isTelemetryEnabled() returns true; the run itself happens
     * later on a pool thread.
     */
    @Override
    public void start() {
        if (PrefsHelper.isTelemetryEnabled()) {
            if (facade.getType() == 7) {
                secondaryExecutor.execute(this::runDownload);
            } else {
                executor.execute(this::runDownload);
            }
        }
    }

    /**
     * Only raises the flag; performTransfer honours it after its current chunk and sets STOPPED.
     */
    @Override
    public void stop() {
        stopRequested = true;
    }
}
