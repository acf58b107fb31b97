package com.ralrilin.elrarex.branding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The set-wallpaper command looks the image up on the server, downloads it and makes it the home screen's wallpaper.
 * (The lock screen's wallpaper can't be set here: the host's WallpaperManager reports a desired size of 0.)
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCommandTest {
    private final ManagementServer server = new ManagementServer();
    private final MockWebServer images = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        images.shutdown();
    }

    @Test
    public void setWallpaperCommandSetsDownloadedImage() throws Exception {
        server.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        images.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        server.put("/wallpaper/w-1", "{\"image_file\":\"" + images.url("/w-1.png") + "\"}");

        String result = EnrolledDevice.execute(app, Map.of("command", "set_wallpaper", "commandId", "c-1",
                "wallpaper", "{\"wallpaper\":\"w-1\",\"screenTypes\":[\"HOMESCREEN\"],\"orientations\":[\"PORTRAIT\"]}"));

        assertEquals("success", result);
        File saved = new File(new File(app.getFilesDir(), "wallpapers"), "w-1");
        assertTrue(saved.length() > 0);
        assertEquals(saved.getAbsolutePath(), PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE)
                .getStringOrDefault("defaultPortraitWallpaperPath", ""));
    }
}
