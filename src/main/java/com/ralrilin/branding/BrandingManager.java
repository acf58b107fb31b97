/*
 * Downloads a branding resource and hands the finished file to a subclass to apply.
 * downloadAndApplyResource picks a local file name by comparing the URL with the BrandingInfo's
 * logo, boot-animation and shutdown-animation URLs. It then creates a download through the
 * application's DownloadManager, attaches an observer and starts it. The observer runs posted work
 * on the default executor and forwards start, progress, queue and stop events to DownloadNotifier.
 * On completion it calls the subclass's applyBranding and then removes the download. Failures to
 * create or finish the download go to the callback's onFailure.
 */
package com.ralrilin.branding;

import android.content.Context;
import android.text.TextUtils;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfo;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadManager;
import com.alviza.installer.download.DownloadNotifier;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.elrarex.models.branding.BrandingInfo;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import app.logging2.Logger;

public abstract class BrandingManager {
    /**
     * Returns null for a null or empty URL, which downloadAndApplyResource turns into a failure
     * callback; localName is passed through as given, including an empty name.
     */
    public Download createDownload(String url, String localName) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("BrandingManager", "createDownload: fileUrl is empty or null");
            return null;
        }
        Logger.info("BrandingManager", String.format("createDownload: %s URL = %s", localName, url));
        DownloadManager downloader = SelvarexApplication.getDownloader();
        DownloadInfoBuilder downloadInfoBuilder = new DownloadInfoBuilder(url, 1);
        downloadInfoBuilder.setLocalName(localName);
        DownloadInfo downloadInfo = downloadInfoBuilder.build();
        Logger.info("BrandingManager", "createDownload: DownloadI info created: " + downloadInfo);
        Download download = downloader.createDownload(downloadInfo);
        Logger.info("BrandingManager", String.format("createDownload: %s download added", localName));
        return download;
    }

    /**
     * The observer captures context, brandingInfo and callback so that onCompleted can pass them
     * to applyBranding. It is bound to this handler instance, so the subclass decides which CSDK
     * setter runs.
     */
    protected Download.DownloadObserver createDownloadListener(final Download download, final Context context, final BrandingInfo brandingInfo, final AbstractExecuter.Callback callback) {
        return new Download.DownloadObserver() {

            @Override
            public void post(Runnable runnable) {
                // Runnables posted by the download run on the default executor instead of the
                // calling thread; the log line records the bytes downloaded so far.
                ExecutorUtils.runDefault(runnable);
                Logger.debug("BrandingManager", "post: " + download.getBytesDownloaded());
            }

            @Override
            public void onStopped(Download download) {
                DownloadNotifier.notifyStopped(this, download);
            }

            @Override
            public void onCompleted(Download download) {
                Logger.debug("BrandingManager", "onCompleted: size " + download.getBytesDownloaded() + " path: " + download.getSavePath());
                // applyBranding runs before download.remove(), so it reads the save path while the
                // download is still registered.
                BrandingManager.this.applyBranding(download, context, brandingInfo, callback);
                download.remove();
            }

            @Override
            public void onStarted(Download download) {
                DownloadNotifier.notifyStarted(this, download);
            }

            @Override
            public void onProgress(Download download, boolean commit) {
                DownloadNotifier.notifyProgress(this, download, commit);
            }

            @Override
            public void onFailed(Download download) {
                Logger.debug("BrandingManager", "onFailed: branding download failed: " + download.getUrl());
                // A failed download reaches the caller as this fixed message. Stopped events go
                // only to DownloadNotifier and never call the callback.
                callback.onFailure("branding download failed");
            }

            @Override
            public void onQueued(Download download) {
                DownloadNotifier.notifyQueued(this, download);
            }
        };
    }

    /**
     * Each resource handler implements this. It is called from onCompleted with the finished
     * download and reports its result through the callback.
     */
    abstract void applyBranding(Download download, Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback);

    /**
     * The file name comes from the URL, but the CSDK setter comes from the subclass, so callers
     * must call this on the handler that matches the URL. The logo URL is compared first: if the
     * logo and boot-animation URLs are the same string, the file is saved as "logo.bin".
     */
    public void downloadAndApplyResource(Context context, BrandingInfo brandingInfo, AbstractExecuter.Callback callback, String url) {
        Logger.debug("BrandingManager", "downloadAndApplyResource: URL = " + url);
        // The local file name follows which branding URL is being downloaded: logo, boot animation
        // or shutdown animation; it is empty if the URL matches none of the three.
        Download download = createDownload(url, TextUtils.equals(url, brandingInfo.getBootLogoUrl()) ? "logo.bin" : TextUtils.equals(url, brandingInfo.getBootAnimationUrl()) ? "bootanimation.zip" : TextUtils.equals(url, brandingInfo.getShutdownAnimationUrl()) ? "shutdownanimation.zip" : "");
        // A null download means the URL was empty. The listener is added before start() so that no
        // early event is missed.
        if (download != null) {
            download.addListener(createDownloadListener(download, context, brandingInfo, callback));
            Logger.debug("BrandingManager", "downloadAndApplyResource: Set EventListener and starting");
            download.start();
            return;
        }
        Logger.debug("BrandingManager", "downloadAndApplyResource: Failed to create download");
        callback.onFailure("Failed to create download");
    }
}
