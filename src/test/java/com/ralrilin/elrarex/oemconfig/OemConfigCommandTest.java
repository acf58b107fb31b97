package com.ralrilin.elrarex.oemconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrilin.command.Command;
import com.ralrilin.command.CommandProcessor;
import com.ralrilin.command.executor.AbstractExecuter;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The update-OEM-config command picks the device maker's processor; the vendor licences stay unissued here. */
@RunWith(RobolectricTestRunner.class)
public class OemConfigCommandTest {

    private String run(String oemSettingsJson) {
        AtomicReference<String> result = new AtomicReference<>();
        CommandProcessor.getInstance(RuntimeEnvironment.getApplication()).runExecutor(Command.from(Map.of(
                "command", "update_oem_config", "commandId", "c-1", "oemSettingsConfig", oemSettingsJson)), false,
                new AbstractExecuter.CallbackAdapter() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        result.set(String.valueOf(error.getMessage()));
                    }
                });
        return result.get();
    }

    @Test
    public void samsungSettingsWaitForTheKnoxLicence() {
        ShadowBuild.setBrand("samsung");
        assertEquals("success", run("{\"samsungConfig\":[{\"key\":\"hideAndroidSettingsItems\",\"value\":\"wifi\"}]}"));
        assertEquals("wifi", PrefsHelper.getPreferences(RuntimeEnvironment.getApplication(), "dpcParamPrefs",
                Context.MODE_PRIVATE).getStringOrDefault("hideAndroidSettingsItems", null));
    }

    @Test
    public void lenovoScheduleIsRefusedWithoutTheCsdkLicence() {
        ShadowBuild.setBrand("lenovo");
        assertEquals("Reason(s): Failed to execute supplied oem settings",
                run("{\"lenovoConfig\":[{\"key\":\"lenovoBootUp\",\"value\":\"1,8,30,0\"}]}"));
    }
}
