/*
 * Contract for creating, listing and looking up downloads, with init and release tied to an
 * Android context. Listeners hear about downloads added and removed.
 */
package com.alviza.installer.download;

import android.content.Context;

import com.ralrilin.threading.Dispatcher;

public interface DownloadManager {


    // Methods for lifecycle
    void init(Context appContext);

    // Release current state
    void release(Context appContext);

    // Methods for accessing download
    Download createDownload(DownloadInfo downloadInfo);

    Download[] getAllDownloads(DownloadManagerListener listener);

    /**
     * Lookup needs both the URL and the type.
     */
    Download findDownload(String url, int downloadType);

    interface DownloadManagerListener extends Dispatcher {

        void onDownloadRemoved(Download download);

        void onDownloadAdded(Download download);

    }

}
