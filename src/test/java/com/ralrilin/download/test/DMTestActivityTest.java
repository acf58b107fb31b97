package com.ralrilin.download.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrilin.standin.ManagementServer;

import io.selvarex.elrarex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A download added through the test screen's dialog shows up in its list. */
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
}
