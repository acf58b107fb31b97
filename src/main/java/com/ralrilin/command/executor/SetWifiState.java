/*
 * Turns Wi-Fi on or off from the command's "wifiState" parameter and reports the Wi-Fi state
 * afterwards. executeImpl first checks the params map and the value. It gets the WifiManager from
 * the application context and calls setWifiEnabled with the parsed boolean. If that returns true,
 * it reads isWifiEnabled back, wraps it through buildDeviceState and passes it to the inherited
 * success path. Every other outcome logs a failure event and calls callback.onFailure.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.ralrilin.command.Command;
import com.ralrilin.elrarex.models.device_state.DeviceSettings;
import com.ralrilin.elrarex.models.device_state.DeviceState;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;

import java.util.Map;

public class SetWifiState extends AbstractExecuter {
    public SetWifiState(Context context) { super(context); }

    @Override
    protected String getTag() { return SetWifiState.class.getSimpleName(); }

    /**
     * Builds a DeviceState whose DeviceSettings carries only the Wi-Fi flag.
     */
    private DeviceState buildDeviceState(boolean state) {
        DeviceSettings settings = new DeviceSettings();
        settings.setWifiState(state);

        DeviceState deviceState = new DeviceState();
        deviceState.setDeviceSettings(settings);
        return deviceState;
    }

    @Override
    public void executeImpl(Command command, Callback callback) {
        Map<String, String> params = command.getParams();
        if(params == null) {
            LoggerKt.logFailure(formatMessage("Command object params is null", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWifiState"));
            callback.onFailure("Command object params is null");
            return;
        }


        String newWifiState = params.get("wifiState");

        // TextUtils.isEmpty fails both a missing key and an empty value.
        if(TextUtils.isEmpty(newWifiState)) {
            LoggerKt.logFailure(formatMessage("New wifi state not provided", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWifiState"));
            callback.onFailure("New wifi state not provided");
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            LoggerKt.logFailure(formatMessage("failed to access wifi manager", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWifiState"));
            callback.onFailure("failed to access wifi manager");
            return;
        }

        // Boolean.parseBoolean is true only for "true" in any letter case. Any other non-empty
        // value, such as "on" or "1", asks for Wi-Fi to be disabled. A false return from
        // setWifiEnabled takes the failure branch.
        if(wifiManager.setWifiEnabled(Boolean.parseBoolean(newWifiState))) {
            // The reported flag is the manager's reading right after the request, not the parsed
            // input value.
            DeviceState deviceState = buildDeviceState(wifiManager.isWifiEnabled());
            updateDeviceStateAndNotifyCommandSuccess(deviceState, callback);
        } else {
            LoggerKt.logFailure(formatMessage("Failed to change Wi-Fi state", command), FailureEvents.commandFailure(getTag(), "COMMAND", "SetWifiState"));
            callback.onFailure("Failed to change Wi-Fi state (2)");
        }
    }
}
