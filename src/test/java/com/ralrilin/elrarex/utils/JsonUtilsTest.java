package com.ralrilin.elrarex.utils;

import static org.junit.Assert.assertEquals;

import android.content.RestrictionEntry;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Managed app restrictions as the JSON sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void choiceAndMultiSelectEntriesKeepTheirSelectedValues() {
        JsonObject json = JsonUtilsKt.restrictionEntriesToJson(Arrays.asList(
                new RestrictionEntry("mode", "fast"),
                new RestrictionEntry("tabs", new String[]{"home", "mail"})));

        assertEquals("fast", json.get("mode").getAsString());
        assertEquals("[\"home\",\"mail\"]", json.get("tabs").toString());
    }
}
