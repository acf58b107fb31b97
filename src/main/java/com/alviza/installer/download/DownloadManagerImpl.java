/*
 * Process-wide manager that creates, looks up and restarts downloads. It keeps live DownloadImpl
 * objects in the shared DownloadCache, with one map per type keyed by URL, and backs them with
 * DownloadModel records kept by the installer. getOrAddDownload is the central path: it reuses a
 * cached object when it still matches the requested save path and content hash, otherwise it loads
 * or inserts the record, wraps it, attaches the internal state listener and caches it. That
 * listener forwards lifecycle events to DownloadNotifier, and on any progress callback it evicts
 * the entry and reports a removal to manager listeners. The lookup and create methods return null
 * while PrefsHelper reports telemetry disabled.
 */
package com.alviza.installer.download;

import android.content.Context;
import android.text.TextUtils;

import com.alviza.installer.InstallerHolder;
import com.alviza.installer.api.Installer;

import app.logging2.Logger;
import io.selvarex.commons.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class DownloadManagerImpl implements DownloadManager {

    /**
     * Guards creation of the singleton in getInstance.
     */
    private static final Object instanceLock = new Object();
    /**
     * Created once by getInstance. Later calls return it whatever directory they pass.
     */
    private static DownloadManagerImpl instance;

    private final DownloadCache cache;
    /**
     * Absolute path of the validated default directory, used when a request or stored record has
     * no path.
     */
    private final String downloadDirectory;
    private final ArrayList<DownloadManagerListener> listeners;
    private final DownloadStateListener listener;
    /**
     * Set once getAllDownloads has pulled every stored URL into the cache, so the stored records
     * are scanned only once per instance.
     */
    private boolean allLoaded;

    private DownloadManagerImpl(String downloadDirectory) {
        this.cache = DownloadCache.INSTANCE;
        this.listeners = new ArrayList<>();
        this.listener = new DownloadStateListener();
        this.downloadDirectory = downloadDirectory;
    }

    /**
     * Double-checked creation. The directory must exist and be readable and writable, or
     * IllegalStateException is thrown and nothing is stored, so a later call can try again with
     * another path.
     */
    public static DownloadManagerImpl getInstance(String downloadDirectory) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    File dir = new File(downloadDirectory);
                    if (!dir.isDirectory()) {
                        throw new IllegalStateException("invalid directory: " + dir);
                    }
                    if (!dir.canRead() || !dir.canWrite()) {
                        throw new IllegalStateException("permissions absent: " + dir);
                    }
                    instance = new DownloadManagerImpl(dir.getAbsolutePath());
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return;
        }
        Installer installer = InstallerHolder.getInstaller();
        if (!installer.isCompliant()) {
            return;
        }
        Logger.info("DownloadManagerImpl", "restartPendingContentDownloads:: started");
        Collection<DownloadImpl> collection = cache.getCache(7).values();
        for (DownloadImpl download : collection) {
            Logger.info("DownloadManagerImpl", "restartPendingContentDownloads:: download " + download.getFileHandle().getName() + " state = " + download.getState() + " size = " + download.getBytesDownloaded());
            if (download.getState() == Download.DownloadState.STOPPED || download.getState() == Download.DownloadState.FAILED) {
                download.start();
            }
        }
    }

    @Override
    public void release(Context context) {
        cache.clear();
        Installer installer = InstallerHolder.getInstaller();
        installer.resetState();
    }

    /**
     * The whole lookup runs under the lock of the per-type map, so two callers asking for the same
     * URL cannot both build an object. With add false this only finds: it returns null when the
     * URL is neither reusable from the cache nor whitelisted by the installer. It also returns
     * null when a whitelisted URL has no stored record.
     */
    private DownloadImpl getOrAddDownload(String url, int downloadType, DownloadInfo info, boolean add) {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return null;
        }
        DownloadModel model = null;
        Download.DownloadState oldState = null;
        boolean created = false;
        HashMap<String, DownloadImpl> downloadMap = cache.getCache(downloadType);
        synchronized (downloadMap) {
            if (downloadMap.containsKey(url)) {
                Logger.debug("DownloadManagerImpl", "getOrAddDownload :: exists in cache");
                DownloadImpl cached = downloadMap.get(url);
                // A cached object is reused when no info is given, or when its save path and
                // content hash both equal the request's, with two nulls counting as equal.
                // Example: a cached hash of "a" against a requested "b" falls through, and a new
                // object replaces it.
                if (info == null || (cached != null && matchesSavePath(cached, info) && ((cached.getContentInfoValue() == null && info.getContentHash() == null) || (cached.getContentInfoValue() != null && cached.getContentInfoValue().equals(info.getContentHash()))))) {
                    Logger.debug("DownloadManagerImpl", "getOrAddDownload :: download implementation returned from cache");
                    return cached;
                }
            }
            // A URL the installer reports as whitelisted is loaded from its stored record rather
            // than inserted, even when add is true.
            Installer installer = InstallerHolder.getInstaller();
            if (installer.isWhitelisted(url)) {
                Logger.debug("DownloadManagerImpl", "getOrAddDownload :: exists in db");
                model = installer.findDownload(url);
                if (model != null) {
                    oldState = model.getState();
                } else {
                    oldState = null;
                }

                if (oldState != null) {
                    // A stored RUNNING state is demoted to STOPPED in memory, so the new object
                    // starts stopped. It is saved only if the update below enqueues the model.
                    if (Download.DownloadState.RUNNING.equals(oldState)) {
                        model.setState(Download.DownloadState.STOPPED);
                    }
                }
                // When any of path, type, local name or content info differs from the request, the
                // request's values overwrite the record and the model is queued for saving through
                // the installer.
                if (info != null && model != null && model.needsUpdate(info)) {
                    model.setPath(info.getPath());
                    model.setDownloadType(info.getDownloadType());
                    model.setLocalName(info.getLocalName());
                    model.setContentInfo(info.getContentInfo());
                    installer.enqueue(model);
                    Logger.debug("DownloadManagerImpl", "getOrAddDownload :: db entry updated");
                }
            } else if (add) {
                // New record in CREATED state. Without info it gets type 1 and the manager
                // directory.
                DownloadModel download = new DownloadModel();
                download.setUrl(url);
                download.setDownloadType(info == null ? 1 : info.getDownloadType());
                download.setPath(info == null ? downloadDirectory : info.getPath());
                if (info != null) {
                    download.setLocalName(info.getLocalName());
                    download.setContentInfo(info.getContentInfo());
                }
                download.setState(Download.DownloadState.CREATED);
                // the value returned for the stored entry becomes the model's id
                download.setId(installer.insertDownload(download));
                Logger.debug("DownloadManagerImpl", "getOrAddDownload :: added to db");
                model = download;
                created = true;
            }
            if (model == null) {
                return null;
            }
            // A null or empty stored path falls back to the manager directory.
            String savePath = TextUtils.isEmpty(model.getPath()) ? downloadDirectory : model.getPath();
            // A request also supplies the SAF flag, local name and MIME type; a plain lookup
            // builds the object from the record alone.
            DownloadImpl download = info == null
                    ? new DownloadImpl(model, savePath)
                    : new DownloadImpl(
                            model,
                            savePath,
                            info.getRequiresSAF(),
                            info.getLocalName(),
                            info.getMimeType());
            // Attaching the internal listener lets a later progress callback evict this entry
            // again.
            download.addListener(listener);
            // Replaces any cached object for this URL, such as one whose path or hash no longer
            // matched.
            downloadMap.put(url, download);
            // Manager listeners hear onDownloadAdded only for newly inserted records, not for ones
            // reloaded from storage.
            if (created) {
                notifyAdded(download.getFacade());
            }
            return download;
        }
    }

    /**
     * Null-safe comparison of save paths; two nulls match.
     */
    private boolean matchesSavePath(DownloadImpl download, DownloadInfo info) {
        return (download.getSavePath() == null && info.getPath() == null) || (download.getSavePath() != null && download.getSavePath().equals(info.getPath()));
    }

    /**
     * Duplicates are ignored. The lock on the listeners list is the same one notifyAdded and
     * notifyUpdated hold while delivering.
     */
    public void addListener(DownloadManagerListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * The first call, under the cache lock, merges every stored URL into the cache. It skips
     * "test_command" and URLs already cached, so live objects are kept. Later calls only take a
     * snapshot of the cache. Copying the values first means the array is filled from a collection
     * that will not change during the loop.
     */
    public Download[] getAllDownloads() {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return null;
        }
        synchronized (cache) {
            if (!allLoaded) {
                Logger.debug("DownloadManagerImpl", "getAllDownloads:: fetching all from db");
                Installer installer = InstallerHolder.getInstaller();
                for (String url : installer.getAllDownloadUrls()) {
                    if (!"test_command".equals(url)) {
                        if (cache.get(url) == null) {
                            DownloadModel downloadModel = InstallerHolder.getInstaller().findDownload(url);
                            // Same in-memory demotion of RUNNING to STOPPED as in
                            // getOrAddDownload.
                            if (downloadModel.getState().equals(Download.DownloadState.RUNNING))
                                downloadModel.setState(Download.DownloadState.STOPPED);
                            String savePath = TextUtils.isEmpty(downloadModel.getPath()) ? downloadDirectory : downloadModel.getPath();
                            DownloadImpl downloadImpl = new DownloadImpl(downloadModel, savePath);
                            downloadImpl.addListener(listener);
                            // Stored under the record's own type, so later type-specific lookups
                            // find it.
                            cache.put(url, downloadImpl, downloadModel.getDownloadType());
                        }
                    }
                }
                allLoaded = true;
            }
            Collection<DownloadImpl> values = new ArrayList<>(cache.getAll());
            Download[] successArray = new Download[values.size()];
            int i = 0;
            for (DownloadImpl downloadImpl : values) {
                successArray[i] = downloadImpl.getFacade();
                i++;
            }
            return successArray;
        }
    }

    @Override
    public Download[] getAllDownloads(DownloadManagerListener listener) {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return null;
        }
        synchronized (cache) {
            Download[] all = getAllDownloads();
            synchronized (listeners) {
                addListener(listener);
            }
            return all;
        }
    }

    @Override
    public Download createDownload(DownloadInfo info) {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return null;
        }
        if (TextUtils.isEmpty(info.getPath())) {
            info.setPath(downloadDirectory);
        }
        DownloadImpl created = getOrAddDownload(info.getUrl(), info.getDownloadType(), info, true);
        return created != null ? created.getFacade() : null;
    }

    @Override
    public Download findDownload(String url, int downloadType) {
        if (!PrefsHelper.isTelemetryEnabled()) {
            return null;
        }
        DownloadImpl existing = getOrAddDownload(url, downloadType, null, false);
        if (existing != null) {
            return existing.getFacade();
        }
        return null;
    }

    private void notifyAdded(Download download) {
        synchronized (listeners) {
            for (final DownloadManagerListener downloadManagerListener : listeners) {
                downloadManagerListener.post(() -> downloadManagerListener.onDownloadAdded(download));
            }
        }
    }

    /**
     * A DownloadImpl is swapped for its facade before it reaches listeners. The event is delivered
     * as onDownloadRemoved.
     */
    private void notifyUpdated(Download download) {
        if (download instanceof DownloadImpl) {
            download = ((DownloadImpl) download).getFacade();
        }
        final Download download2 = download;
        synchronized (listeners) {
            for (final DownloadManagerListener dMListener : listeners) {
                dMListener.post(() -> dMListener.onDownloadRemoved(download2));
            }
        }
    }

    /**
     * Internal observer attached to each object this manager builds. post runs callbacks inline on
     * the calling thread, so the cache changes are complete before the event call returns.
     */
    private class DownloadStateListener implements Download.DownloadObserver {
        private DownloadStateListener() {
        }

        @Override
        public void post(Runnable runnable) {
            runnable.run();
        }

        @Override
        public void onQueued(Download download) {
            DownloadNotifier.notifyQueued(this, download);
        }

        @Override
        public void onStarted(Download download) {
            DownloadNotifier.notifyStarted(this, download);
        }

        @Override
        public void onStopped(Download download) {
            DownloadNotifier.notifyStopped(this, download);
        }

        @Override
        public void onFailed(Download download) {
            DownloadNotifier.notifyFailed(this, download);
        }

        @Override
        public void onCompleted(Download download) {
            DownloadNotifier.notifyCompleted(this, download);
        }

        @Override
        public void onProgress(Download download, boolean success) {
            HashMap<String, DownloadImpl> downloadMap = cache.getCache(download.getType());
            synchronized (downloadMap) {
                downloadMap.remove(download.getUrl());
            }
            notifyUpdated(download);
        }
    }
}
