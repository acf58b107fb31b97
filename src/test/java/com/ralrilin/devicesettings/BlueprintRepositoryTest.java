package com.ralrilin.devicesettings;

import static org.junit.Assert.assertEquals;

import com.ralrilin.elrarex.models.device_template.BlueprintField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BlueprintRepositoryTest {

    @Test
    public void errorOnAStoredFieldIsWrittenToThatField() {
        BlueprintRepository repository = BlueprintRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.addFields(Arrays.asList(
                new BlueprintField("apps", "[]", 8, "application", "ApplicationProcessor", true, null, 0L, null),
                new BlueprintField("camera_disabled", "true", 2, "security", "ApplicationProcessor", false, null, 0L, null)));

        BlueprintField apps = repository.getField("apps");
        apps.setField_error_message("Couldn't Install Google Play Apps.");
        repository.addOrUpdateField(apps);

        assertEquals(2, repository.getAllFields().size());
        assertEquals("Couldn't Install Google Play Apps.", repository.getField("apps").getField_error_message());
        assertEquals(Boolean.TRUE, repository.getBooleanByName("camera_disabled"));
    }
}
