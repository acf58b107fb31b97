package io.selvarex.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrilin.SelvarexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logging2.Logger;

/** The app starts as the start command starts it: Robolectric creates the manifest's Application. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationFromTheManifestSetsUpTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SelvarexApplication.class, app.getClass());
        assertSame(app, SelvarexApplication.getContext());
        assertTrue(SelvarexApplication.launchTimestamp > 0);
        assertTrue(Logger.enabled);
        assertNotNull(SelvarexApplication.getDefaultDownloadManager());
    }
}
