package com.ralrilin.elrarex.branding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The device-setting commands change the setting through DeviceSettingProcessor and report the new state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingCommandsTest {
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void setStreamVolumeCommandSetsPercentOfStreamMaximum() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        String result = EnrolledDevice.execute(app, Map.of("command", "set_stream_volume", "commandId", "c-1",
                "audioStream", "STREAM_MUSIC", "volumeLevel", "50"));

        assertEquals("success", result);
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
