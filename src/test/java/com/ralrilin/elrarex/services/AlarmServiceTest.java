package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm plays the beep at full media volume and, when stopped, restores the volume. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Test
    public void beepPlaysAtFullVolumeAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The service saves and restores the volume as a percentage: 40 % of the stream maximum comes back whole.
        int before = max * 2 / 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0);
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class,
                new Intent(app, AlarmService.class).putExtra("alarm_action", 0)).create().startCommand(0, 1);
        AlarmService service = controller.get();
        for (int i = 0; i < 100 && !service.mediaPlayer.isPlaying(); i++) {
            Thread.sleep(100);
        }
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        controller.withIntent(new Intent(app, AlarmService.class).putExtra("alarm_action", 1)).startCommand(0, 2);
        for (int i = 0; i < 100 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max; i++) {
            Thread.sleep(50);
        }
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
