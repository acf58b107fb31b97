package com.alviza.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install prompt hands the downloaded APK to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class InstallationPromptActivityTest {

    @Test
    public void promptGivesTheInstallerAReadableContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalFilesDir(null), "Downloads/app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Intent start = new Intent(app, InstallationPromptActivity.class).putExtra("APK_PATH", apk.getAbsolutePath());

        InstallationPromptActivity activity = Robolectric.buildActivity(InstallationPromptActivity.class, start).create().get();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
