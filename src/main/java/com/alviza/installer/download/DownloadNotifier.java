/*
 * Six static hooks, one per listener event, each taking an observer and a download; each body is
 * empty, so a call has no effect on either argument.
 */
package com.alviza.installer.download;

public final class DownloadNotifier {

    public static void notifyQueued(Download.DownloadObserver observer, Download download) {

    }

    public static void notifyStarted(Download.DownloadObserver observer, Download download) {

    }

    public static void notifyStopped(Download.DownloadObserver observer, Download download) {

    }

    public static void notifyProgress(Download.DownloadObserver observer, Download download, boolean forced) {

    }

    public static void notifyFailed(Download.DownloadObserver observer, Download download) {

    }

    public static void notifyCompleted(Download.DownloadObserver observer, Download download) {

    }
}
