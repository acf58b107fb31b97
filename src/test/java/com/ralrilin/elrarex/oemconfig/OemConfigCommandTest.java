package com.ralrilin.elrarex.oemconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

/** The update-OEM-config command picks the device maker's processor; the vendor licences stay unissued here. */
@RunWith(RobolectricTestRunner.class)
public class OemConfigCommandTest {

    private String run(String oemSettingsJson) throws InterruptedException {
        return EnrolledDevice.execute(RuntimeEnvironment.getApplication(), Map.of(
                "command", "update_oem_config", "commandId", "c-1", "oemSettingsConfig", oemSettingsJson));
    }

    @Test
    public void samsungSettingsWaitForTheKnoxLicence() throws Exception {
        ShadowBuild.setBrand("samsung");
        assertEquals("success", run("{\"samsungConfig\":[{\"key\":\"hideAndroidSettingsItems\",\"value\":\"wifi\"}]}"));
        assertEquals("wifi", PrefsHelper.getPreferences(RuntimeEnvironment.getApplication(), "dpcParamPrefs",
                Context.MODE_PRIVATE).getStringOrDefault("hideAndroidSettingsItems", null));
    }

    @Test
    public void lenovoScheduleIsRefusedWithoutTheCsdkLicence() throws Exception {
        ShadowBuild.setBrand("lenovo");
        assertEquals("Reason(s): Failed to execute supplied oem settings",
                run("{\"lenovoConfig\":[{\"key\":\"lenovoBootUp\",\"value\":\"1,8,30,0\"}]}"));
    }
}
