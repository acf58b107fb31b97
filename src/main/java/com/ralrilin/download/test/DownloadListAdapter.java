/*
 * Shows each download as a row with URL, sizes, percent, state, a start/stop control and a remove
 * control, and keeps the row live by attaching a per-row observer to the download. bindView fills
 * the row from the download's current values, then moves the row's observer from any previously
 * bound download to this one. A static map makes each download keep only the observer of the row
 * that bound it last. The observer's callbacks rewrite the same views as state and progress
 * change, and release detaches every observer whose row belongs to this adapter's context.
 */
package com.ralrilin.download.test;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadNotifier;
import com.ralrilin.accessibility.BaseListAdapter;

import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends BaseListAdapter<Download> {

    /**
     * Static, so it spans every adapter instance: maps each download to the row observer currently
     * attached to it. bindView uses it to detach a stale observer when another row takes the
     * download, and release uses it to find the observers to remove.
     */
    private static final HashMap<Download, Download.DownloadListener> listenerByDownload = new HashMap<>();

    public DownloadListAdapter(Context context, List<Download> downloads) {
        super(context, R.layout.download_list_item, downloads);
    }

    @Override
    protected DownloadListAdapter.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void bindView(RowHolder rowHolder, Download download) {
        DownloadListAdapter.ViewHolder holder = (DownloadListAdapter.ViewHolder) rowHolder;
        holder.urlView.setText(download.getUrl());
        long bytesDownloaded = download.getBytesDownloaded();
        long totalSize = download.getTotalSize();
        holder.sizeView.setText(String.valueOf(totalSize));
        holder.bytesView.setText(String.valueOf(bytesDownloaded));
        Download.DownloadState downloadState = download.getState();
        // A completed download hides the start/stop control and shows 100 percent, written as
        // 100.0 by String.valueOf(100f).
        if (downloadState.equals(Download.DownloadState.COMPLETED)) {
            holder.startStopButton.setVisibility(View.GONE);
            holder.percentView.setText(String.valueOf(100f));
        } else {
            holder.startStopButton.setText(downloadState.equals(Download.DownloadState.RUNNING) ?
                    R.string.stop : R.string.start);
            holder.startStopButton.setVisibility(View.VISIBLE);
            // A total of zero or less is treated as unknown, which also keeps the division below
            // from running on zero; otherwise 512 of 2048 bytes shows 25.0.
            if (totalSize <= 0){
                holder.percentView.setText(R.string.not_available);
            } else {
                holder.percentView.setText(String.valueOf(bytesDownloaded / (float)totalSize * 100));
            }
        }
        holder.stateView.setText(download.getState().name());
        // Rows are reused: if this holder last showed another download, its observer comes off
        // that download so the old download no longer writes into this row.
        if (holder.boundDownload != null && holder.boundDownload != download) {
            holder.boundDownload.removeListener(holder.listener);
        }
        holder.boundDownload = download;
        // Another row may have attached its observer to this download earlier; removing it and
        // recording this holder's observer leaves the download updating only this row.
        Download.DownloadListener oldListener = listenerByDownload.get(download);
        if (oldListener != null) {
            download.removeListener(oldListener);
        }
        listenerByDownload.put(download, holder.listener);
        download.addListener(holder.listener);
        holder.startStopButton.setOnClickListener(view -> {
            // The button's label records what it does: bindView and the observer set it to start
            // or stop, and a click compares it with the start string to choose between start and
            // stop.
            if (holder.startStopButton.getText().equals(context.getResources().getString(R.string.start))) {
                download.start();
            } else {
                download.stop();
            }
        });
        holder.removeButton.setOnClickListener(view -> download.remove());
    }

    /**
     * Detaches the listeners this adapter's rows attached and drops them from the shared map, so
     * the downloads no longer hold the rows and their screen once the screen is destroyed.
     */
    public void release() {
        Iterator<Map.Entry<Download, Download.DownloadListener>> entries = listenerByDownload.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<Download, Download.DownloadListener> entry = entries.next();
            // Every value put in the map is a holder's Listener, so the cast holds; entries from
            // rows created with another context are left in the map.
            if (((ViewHolder.Listener) entry.getValue()).holder.urlView.getContext() == context) {
                entry.getKey().removeListener(entry.getValue());
                entries.remove();
            }
        }
    }

    private static class ViewHolder implements RowHolder {
        private final TextView urlView;
        private final TextView sizeView;
        private final TextView bytesView;
        private final TextView percentView;
        private final TextView startStopButton;
        private final TextView stateView;
        private final View removeButton;
        /**
         * Created once per holder and reused for every download the row shows, so the same object
         * moves between downloads as the row is rebound.
         */
        private final Listener listener;
        /**
         * The download this row last showed; bindView compares it with the new one to detach the
         * observer from the old download.
         */
        private Download boundDownload;

        ViewHolder(View view) {
            urlView = view.findViewById(R.id.url);
            sizeView = view.findViewById(R.id.size);
            bytesView = view.findViewById(R.id.bytes_progress);
            percentView = view.findViewById(R.id.percent_progress);
            startStopButton = view.findViewById(R.id.start_stop);
            stateView = view.findViewById(R.id.state);
            removeButton = view.findViewById(R.id.remove);
            listener = new Listener(this);
        }

        private static class Listener implements Download.DownloadObserver {

            private final DownloadListAdapter.ViewHolder holder;
            private final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

            Listener(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onCompleted(Download download) {
                holder.stateView.setText(R.string.completed);
                holder.removeButton.setEnabled(true);
                holder.percentView.setText(String.valueOf(100f));
                holder.bytesView.setText(String.valueOf(download.getTotalSize()));
                holder.startStopButton.setVisibility(View.GONE);
            }

            @Override
            public void onStopped(Download download) {
                holder.stateView.setText(R.string.stopped);
                holder.removeButton.setEnabled(true);
                holder.startStopButton.setText(R.string.start);
            }

            @Override
            public void onFailed(Download download) {
                holder.stateView.setText(R.string.failed);
                holder.removeButton.setEnabled(true);
                holder.startStopButton.setText(R.string.start);
            }

            @Override
            public void onStarted(Download download) {
                holder.stateView.setText(R.string.running);
                // Remove stays disabled while the download runs or reports progress, and the
                // completed, stopped and failed callbacks enable it again.
                holder.removeButton.setEnabled(false);
                holder.startStopButton.setText(R.string.stop);
            }

            @Override
            public void onProgress(Download download, boolean commit) {
                long bytesDownloaded = download.getBytesDownloaded();
                long totalSize = download.getTotalSize();
                holder.sizeView.setText(String.valueOf(totalSize));
                holder.bytesView.setText(String.valueOf(bytesDownloaded));
                // Same unknown-size rule as bindView: a total of zero or less shows the
                // not-available text instead of a percentage.
                if (totalSize <= 0) {
                    holder.percentView.setText(R.string.not_available);
                } else {
                    holder.percentView.setText(String.valueOf(bytesDownloaded / (float) totalSize * 100));
                }
                holder.removeButton.setEnabled(false);
                // The logged percent uses float division, so a zero total logs NaN or Infinity
                // rather than throwing.
                Logger.debug("DownloadListAdapter$Listener", "onProgress: " + totalSize + ", " + bytesDownloaded + ", " + bytesDownloaded / (float) totalSize * 100);
            }

            @Override
            public void onQueued(Download download) {
                DownloadNotifier.notifyQueued(this, download);
            }

            @Override
            public void post(Runnable runnable) {
                handler.post(runnable);
            }
        }
    }
}
