package com.ralrilin.elrarex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralrilin.elrarex.appinstallstatus.AppInstallStatusFragment;
import com.ralrilin.elrarex.models.AppInstallStatusListTab;
import com.ralrilin.elrarex.models.MessageDialog;
import com.ralrilin.elrarex.models.device_template.ApplicationInfo;
import com.ralrilin.elrarex.services.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.selvarex.elrarex.R;

/** The dialogs show what they are handed, and close when they are handed nothing. */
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

    @Test
    public void removingAMiddleMessageShowsTheOneThatFollowedIt() {
        ActivityController<MessageDialogActivity> controller =
                Robolectric.buildActivity(MessageDialogActivity.class, messageIntent("First")).setup();
        controller.newIntent(messageIntent("Second"));
        controller.newIntent(messageIntent("Third"));
        controller.newIntent(messageIntent("Fourth"));
        MessageDialogActivity activity = controller.get();
        activity.findViewById(R.id.message_dialog_right_btn).performClick();
        assertEquals("Second", ((TextView) activity.findViewById(R.id.message_dialog_title)).getText().toString());

        activity.findViewById(R.id.message_dialog_close_btn).performClick();
        activity.findViewById(R.id.message_dialog_yes_btn).performClick();
        assertEquals("Third", ((TextView) activity.findViewById(R.id.message_dialog_title)).getText().toString());
    }

    private static Intent messageIntent(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), MessageDialogActivity.class)
                .putExtra("MessageDialog", new MessageDialog(title, "Text", "10:00", "Open", "https://example.org"));
    }

    @Test
    public void beepDialogStartsTheAlarmOnFocusAndItsStopButtonEndsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeepDeviceDialogActivity.class)
                .putExtra(BeepDeviceDialogActivity.BEEP_DURATION, 30);
        ActivityController<BeepDeviceDialogActivity> controller =
                Robolectric.buildActivity(BeepDeviceDialogActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        assertEquals(0, lastAlarmAction());
        assertFalse(controller.get().isFinishing());

        controller.get().findViewById(R.id.stop_beep_btn).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
        assertEquals(1, lastAlarmAction());

        assertTrue(Robolectric.buildActivity(BeepDeviceDialogActivity.class).setup().get().isFinishing());
    }

    private static int lastAlarmAction() {
        int action = -1;
        for (Intent started : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (AlarmService.class.getName().equals(started.getComponent().getClassName())) {
                action = started.getIntExtra("alarm_action", -1);
            }
        }
        return action;
    }

    @Test
    public void appInstallStatusDialogAndItsPageSurviveRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ApplicationInfo app = new ApplicationInfo();
        app.setPackageName("com.example.notes");
        new AppInstallStatusDialog(List.of(new AppInstallStatusListTab("Apps", R.drawable.ic_icon_playstore, List.of(app))), 400)
                .show(controller.get().getSupportFragmentManager(), "status");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppInstallStatusDialog shown = (AppInstallStatusDialog) controller.get().getSupportFragmentManager().findFragmentByTag("status");
        assertTrue(shown.getChildFragmentManager().getFragments().get(0) instanceof AppInstallStatusFragment);

        controller.recreate();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppInstallStatusDialog restored = (AppInstallStatusDialog) controller.get().getSupportFragmentManager().findFragmentByTag("status");
        assertNotNull(restored);
        assertTrue(restored.getChildFragmentManager().getFragments().get(0) instanceof AppInstallStatusFragment);
    }
}
