package com.ralrilin.elrarex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrilin.elrarex.models.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.selvarex.elrarex.R;

/** The message dialog shows what it is handed, and closes when it is handed nothing. */
@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    @Test
    public void messageDialogShowsTitleTextDateAndLinkButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDialogActivity.class)
                .putExtra("MessageDialog", new MessageDialog("Notice", "Update tonight", "10:00", "Open", "https://example.org"));
        MessageDialogActivity activity = Robolectric.buildActivity(MessageDialogActivity.class, intent).setup().get();
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.message_dialog_title)).getText().toString());
        assertEquals("Update tonight", ((TextView) activity.findViewById(R.id.message_dialog_message)).getText().toString());
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.message_dialog_msg_received_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_dialog_url_btn).getVisibility());

        assertTrue(Robolectric.buildActivity(MessageDialogActivity.class).setup().get().isFinishing());
    }
}
