/*
 * Shows four volume sliders, for the ring, notification, alarm and media streams. Each slider
 * starts at a percentage from DpcUtils.getVolumePercentage, based on that stream's current volume
 * read through AudioManager. Later slider moves go to a SeekBarListener built with the shared
 * DeviceSettingProcessor and the same stream name.
 */
package com.ralrilin.shoonyasettings.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

import com.ralrilin.elrarex.branding.DeviceSettingProcessor;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.wifi.SeekBarListener;

import io.selvarex.commons.CommonConstants;
import io.selvarex.elrarex.R;

public class SoundSettingsActivity extends BaseSettingsActivity {

  /**
   * Used here only to read each stream's current volume when the screen opens.
   */
  private AudioManager audioManager;
  /**
   * One instance is shared by all four slider listeners. Each listener is also given its own
   * stream name.
   */
  private DeviceSettingProcessor volumeController;

  @Override
  protected String getLogTag() {
    return "SoundSettingsActivity";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.settings_activity_sound);
    setTitle(R.string.sound_settings);

    SeekBar ringerSeekBar = findViewById(R.id.seekbar_ring);
    SeekBar notificationSeekBar = findViewById(R.id.seekbar_notification);
    SeekBar alarmSeekBar = findViewById(R.id.seekbar_alarm);
    SeekBar mediaSeekBar = findViewById(R.id.seekbar_music);

    // Must be assigned before the setProgress calls below, since each one reads a stream volume
    // through it.
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    volumeController = new DeviceSettingProcessor(this);


    // Ringer volume bar
    ringerSeekBar.setProgress(
        DpcUtils.getVolumePercentage(
            this,
            audioManager.getStreamVolume(CommonConstants.AudioStreamType.map("STREAM_RING")),
            "STREAM_RING"));
    // The same stream name string is used for map(), for the percentage and for the listener.
    // Using the same name keeps the starting position and later changes tied to one stream.
    ringerSeekBar.setOnSeekBarChangeListener(
        new SeekBarListener(volumeController, "STREAM_RING"));

    // Notification volume bar
    notificationSeekBar.setProgress(
        DpcUtils.getVolumePercentage(
            this,
            audioManager.getStreamVolume(CommonConstants.AudioStreamType.map("STREAM_NOTIFICATION")),
            "STREAM_NOTIFICATION"));
    notificationSeekBar.setOnSeekBarChangeListener(
        new SeekBarListener(volumeController, "STREAM_NOTIFICATION"));

    // Alarm Volume bar
    alarmSeekBar.setProgress(
        DpcUtils.getVolumePercentage(
            this,
            audioManager.getStreamVolume(CommonConstants.AudioStreamType.map("STREAM_ALARM")),
            "STREAM_ALARM"));
    alarmSeekBar.setOnSeekBarChangeListener(
        new SeekBarListener(volumeController, "STREAM_ALARM"));

    // Media Volume bar
    mediaSeekBar.setProgress(
        DpcUtils.getVolumePercentage(
          this,
          audioManager.getStreamVolume(CommonConstants.AudioStreamType.map("STREAM_MUSIC")),
          "STREAM_MUSIC"));
    // Media playback volume uses the STREAM_MUSIC name, like the other bars, which each use their
    // own stream name.
    mediaSeekBar.setOnSeekBarChangeListener(
        new SeekBarListener(volumeController, "STREAM_MUSIC"));
  }

}
