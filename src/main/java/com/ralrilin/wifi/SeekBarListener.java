/*
 * Forwards every progress change of a SeekBar, from the user or from code, to the processor's
 * setVolume with the fixed key; touch start and stop do nothing.
 */
package com.ralrilin.wifi;

import android.widget.SeekBar;

import com.ralrilin.elrarex.branding.DeviceSettingProcessor;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private DeviceSettingProcessor target;
    private String settingKey;

    public SeekBarListener(DeviceSettingProcessor settingTarget, String key) {
        target = settingTarget;
        settingKey = key;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        target.setVolume(progress, settingKey);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
