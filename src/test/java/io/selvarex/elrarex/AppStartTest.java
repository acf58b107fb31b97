package io.selvarex.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ralrilin.SelvarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as the start command starts it: the manifest's Application, then the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationAndLauncherScreenComeUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SelvarexApplication.class, app.getClass());
        assertSame(app, SelvarexApplication.getContext());
        assertNotNull(SelvarexApplication.getDatabase().getOpenHelper().getWritableDatabase());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo ri = app.getPackageManager().resolveActivity(main, 0);
        assertEquals("com.ralrilin.elrarex.activities.DashboardActivity", ri.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        assertNotNull(screen.getWindow().getDecorView().findViewById(android.R.id.content));
    }
}
