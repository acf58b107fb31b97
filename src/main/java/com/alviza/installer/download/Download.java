/*
 * Public contract for one download: read-only details plus control (start, stop, remove) and
 * listener registration. State moves through the DownloadState values. Listeners get one callback
 * per lifecycle event, and observers are listeners with no extra methods.
 */
package com.alviza.installer.download;

import com.ralrilin.threading.Dispatcher;

public interface Download extends DownloadDetails {

    /*
     * The state of download is created, this is the initial state
     */

    /*
     * the download has started and bytes are being transferred from the server
     */


    enum DownloadState {
        /**
         * DownloadImpl sets RUNNING under its lock and refuses a second run or a removal while
         * RUNNING.
         */
        CREATED, RUNNING, STOPPED, FAILED, COMPLETED
    }

    interface DownloadListener extends Dispatcher {

        void onQueued(Download download);

        void onStarted(Download download);

        void onStopped(Download download);

        void onProgress(Download download, boolean commit);

        void onFailed(Download download);

        void onCompleted(Download download);

    }

    /**
     * Adds no methods; DownloadNotifier's helpers accept this narrower type.
     */
    interface DownloadObserver extends DownloadListener {

    }

    @Override
    String getLastError();

    @Override
    long getTotalSize();

    @Override
    int getLastErrorCode();

    @Override
    String getUrl();

    @Override
    Throwable getError();

    @Override
    String getLocalName();

    @Override
    DownloadState getState();

    long getBytesDownloaded();

    void addListener(DownloadListener listener);

    DownloadFile getFileHandle();

    void softRemove();

    void removeListener(DownloadListener listener);

    String getFilePath();

    String getSavePath();

    void remove();

    void start();

    void stop();

}
