/*
 * Fans download lifecycle events out to registered listeners, wrapping each callback in a Runnable
 * handed to that listener's own post method. All methods synchronize on the dispatcher, so
 * registering, removing and notifying from different threads are serialized. The same download
 * captured at construction is passed to every callback.
 */
package com.alviza.installer.download;

import java.util.ArrayList;

class DownloadEventDispatcher {

    private final ArrayList<Download.DownloadListener> listeners;
    private final Download download;

    DownloadEventDispatcher(Download download) {
        this.listeners = new ArrayList<>();
        this.download = download;
    }

    /**
     * Duplicate registrations are ignored, so a listener added twice still gets each event once;
     * duplicates are detected through the listener's equals.
     */
    synchronized void addListener(Download.DownloadListener downloadListener) {
        if (listeners.contains(downloadListener)) {
            return;
        }
        listeners.add(downloadListener);
    }

    /**
     * Each listener's post decides which thread runs its callback.
     */
    synchronized void notifyQueued() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onQueued(download));
        }
    }

    /**
     * Fires only while the download reports FAILED, so a late call after the state moved on
     * delivers nothing. A null download also delivers nothing.
     */
    synchronized void notifyFailed() {
        if (download != null && Download.DownloadState.FAILED == download.getState()) {
            for (Download.DownloadListener listener : listeners) {
                listener.post(() -> listener.onFailed(download));
            }
        }
    }

    synchronized void notifyCompleted() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onCompleted(download));
        }
    }

    /**
     * Delivered as onProgress with true; notifyProgress sends false.
     */
    synchronized void notifyRemoved() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onProgress(download, true));
        }
    }

    synchronized void notifyProgress() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onProgress(download, false));
        }
    }

    synchronized void notifyStarted() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onStarted(download));
        }
    }

    synchronized void notifyStopped() {
        for (Download.DownloadListener listener : listeners) {
            listener.post(() -> listener.onStopped(download));
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    synchronized void removeListener(Download.DownloadListener downloadListener) {
        listeners.remove(downloadListener);
    }
}
