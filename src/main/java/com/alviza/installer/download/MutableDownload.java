/*
 * Setters for the fields a download changes while running; DownloadImpl calls them to record
 * metadata, state and failures.
 */
package com.alviza.installer.download;

// Download with mutable fields
interface MutableDownload extends DownloadDetails {

    void setInitialized(boolean initialized);

    void setState(Download.DownloadState state);

    void setErrorMessage(String errorLocalMessage);

    void setErrorCode(int errorCode);

    void setLastModified(long remoteLastModified);

    void setError(Throwable error);

    void setContentLength(long contentLen);
}
