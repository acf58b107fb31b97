package com.ralrilin.elrarex.branding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.standin.ManagementServer;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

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
        String environment = server.baseUrl();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit()
                .putString("environment", environment.substring(0, environment.length() - 1))
                .putString("enterpriseId", "e-1")
                .putString("authToken", "token-1");
        PrefsHelper.getPreferences(app, "savedDeviceDetailsPrefs", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "device-1");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        AtomicReference<String> result = new AtomicReference<>();
        CommandProcessor.getInstance(app).runExecutor(Command.from(Map.of("command", "set_stream_volume", "commandId", "c-1",
                "audioStream", "STREAM_MUSIC", "volumeLevel", "50")), false, new AbstractExecuter.CallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onSuccessWithReason(String reason) {
                        result.set(reason);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.set(String.valueOf(error.getMessage()));
                    }
                });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
        }

        assertEquals("success", result.get());
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
