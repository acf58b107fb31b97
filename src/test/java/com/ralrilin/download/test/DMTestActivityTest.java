package com.ralrilin.download.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alviza.installer.download.Download;
import com.alviza.installer.download.DownloadInfoBuilder;
import com.ralrilin.SelvarexApplication;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.elrarex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A download added through the test screen's dialog shows up in its list; a closed screen's rows stop following their downloads. */
@RunWith(RobolectricTestRunner.class)
public class DMTestActivityTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void addedDownloadIsListed() throws Exception {
        server.start();
        DMTestActivity activity = Robolectric.buildActivity(DMTestActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        int before = list.getAdapter().getCount();

        activity.findViewById(R.id.add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(server.baseUrl() + "files/app.apk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && list.getAdapter().getCount() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before + 1, list.getAdapter().getCount());
    }

    @Test
    public void closedScreenRowsNoLongerFollowTheirDownload() {
        Download download = SelvarexApplication.getDownloader()
                .createDownload(new DownloadInfoBuilder("https://files.example/row.apk", 7).build());
        ActivityController<DMTestActivity> controller = Robolectric.buildActivity(DMTestActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        View remove = list.getChildAt(((DownloadListAdapter) list.getAdapter()).getPosition(download))
                .findViewById(R.id.remove);

        controller.pause().stop().destroy();
        download.remove();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(remove.isEnabled());
    }
}
