/*
 * Read-only view of a download's URL, type, state, sizes, local name, error details and content
 * hash.
 */
package com.alviza.installer.download;

interface DownloadDetails {
    String getLastError();

    long getTotalSize();

    int getLastErrorCode();

    String getUrl();

    Download.DownloadState getState();

    String getLocalName();

    boolean isInitialized();

    int getType();

    Throwable getError();

    long getRemoteLastModified();

    String getContentInfoValue();
}
