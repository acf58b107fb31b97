/*
 * Lists downloads in a test screen and lets the user add new ones by URL. onCreate loads the
 * download manager's current downloads into a list, gives it to DownloadListAdapter for the
 * ListView, and wires the add button to a dialog that builds a download into a directory and
 * passes it to the manager. The added and removed callbacks edit the list and refresh the adapter,
 * post queues work on the main thread, and onDestroy releases the adapter's download listeners.
 */
package com.ralrilin.download.test;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.alviza.installer.download.DownloadManager;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.elrarex.utils.DpcUtils;

import io.selvarex.commons.BaseActivity;
import io.selvarex.elrarex.R;

import app.logging2.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DMTestActivity extends BaseActivity implements DownloadManager.DownloadManagerListener {

    private static final String TAG = "DMTestActivity";

    /**
     * Backing rows for the ListView; onDownloadAdded and onDownloadRemoved change it and then call
     * notifyDataSetChanged so the adapter redraws.
     */
    private final ArrayList<Download> downloads = new ArrayList<>();
    /**
     * Bound to the main looper, so runnables given to post run on the UI thread.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private DownloadListAdapter adapter;
    private DownloadManager downloadManager;

    @Override
    protected String getLogTag() {
        return "DMTestActivity";
    }

    private void showAddDownloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Download");

        // Set up the input
        final EditText input = new EditText(this);
        // Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText("https://www.sample-videos.com/video123/mp4/240/big_buck_bunny_240p_30mb.mp4");
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            try {
                File installDir = DpcUtils.getConfirmedFilesDirectory(this, "TrialDownloads", true);
                String path = installDir.getAbsolutePath();
                Logger.debug(TAG, "promptInput :: path : " + path);
                // Parsing through java.net.URL rejects malformed text with MalformedURLException,
                // which is an IOException, so bad input ends in the toast below instead of
                // creating a download.
                String url = new java.net.URL(input.getText().toString()).toString();
                DownloadInfoBuilder downloadInfoBuilder = new DownloadInfoBuilder(url, 7).setPath(path);
                downloadManager.createDownload(downloadInfoBuilder.build());
            } catch (IOException e) {
                Toast.makeText(this, getResources().getString(R.string.error_adding_download, ""),
                        Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_test);
        ListView listView = findViewById(R.id.list);
        View add = findViewById(R.id.add);
        add.setOnClickListener(view -> showAddDownloadDialog());
        downloadManager = SelvarexApplication.getDownloader();
        // Seeds the list once with what the manager already holds; after this the list changes
        // only through the listener callbacks below.
        downloads.addAll(Arrays.asList(downloadManager.getAllDownloads(this)));
        adapter = new DownloadListAdapter(this, downloads);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the downloads drop the row listeners tied to this
        // activity's views.
        adapter.release();
        super.onDestroy();
    }

    @Override
    public void onDownloadAdded(Download download) {
        downloads.add(download);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadRemoved(Download download) {
        downloads.remove(download);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
