/*
 * Sets the volume of one named audio stream from the command's "audioStream" and "volumeLevel"
 * parameters, then reports the audio settings that result. executeImpl checks both strings and
 * parses the level as an int. It then asks the DPC interface from CommandUtils to apply the level.
 * On success it reads back the full audio settings list, wraps it through buildDeviceState and
 * hands it to the inherited success path. Each failure branch logs a failure event, calls
 * callback.onFailure once and returns.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.device_state.AudioSetting;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

import java.util.List;
import java.util.Map;

public class SetStreamVolume extends AbstractExecuter {

    public SetStreamVolume(Context context) { super(context); }

    @Override
    protected String getTag() { return SetStreamVolume.class.getSimpleName(); }

    /**
     * Builds a DeviceState whose DeviceSettings carries only the given audio settings list, with
     * no other settings fields set.
     */
    private DeviceState buildDeviceState(List<AudioSetting> audioSettings) {
        DeviceSettings settings = new DeviceSettings();
        settings.setAudioSettings(audioSettings);

        DeviceState state = new DeviceState();
        state.setDeviceSettings(settings);
        return state;
    }

    @Override
    public void executeImpl(Command command, Callback callback) {
        Map<String, String> params = command.getParams();
        String streamName = params.get("audioStream");
        String volumeLevelStr = params.get("volumeLevel");

        // TextUtils.isEmpty is true both for a missing key (null) and for an empty value, so
        // either case fails here.
        if (TextUtils.isEmpty(streamName) || TextUtils.isEmpty(volumeLevelStr)) {
            LoggerKt.logFailure(formatMessage("insufficient data: audioStream or volumeLevelStr empty", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetStreamVolume"));
            callback.onFailure("insufficient data");
            return;
        }

        int streamVolume;
        try {
            // Integer.parseInt takes only a plain decimal int, so "7.5", " 5" or "9999999999" go
            // to the catch branch. No range check on the number happens here, so "-3" or "500" are
            // passed on as they are.
            streamVolume = Integer.parseInt(volumeLevelStr);
        } catch (NumberFormatException e) {
            LoggerKt.logFailureThrowable("executeImpl: Illegal Volume level - error parsing volumeLevel", e, FailureEvents.commandFailure(getTag(), "COMMAND", "Volume"));
            callback.onFailure("Illegal Volume level");
            return;
        }

        // After a successful set, the reported state is not built from the requested level. It is
        // whatever getAudioSettings returns at that moment.
        if (CommandUtils.getDpcInterface().setStreamVolume(context, streamVolume, streamName)) {
            updateDeviceStateAndNotifyCommandSuccess(buildDeviceState(CommandUtils.getDpcInterface().getAudioSettings(context)), callback);
        } else {
            LoggerKt.logFailure(formatMessage("failed to access audio manager", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetStreamVolume"));
            callback.onFailure("failed to access audio manager");
        }
    }
}
