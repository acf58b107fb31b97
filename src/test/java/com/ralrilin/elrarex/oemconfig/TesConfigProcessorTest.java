package com.ralrilin.elrarex.oemconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralrilin.elrarex.models.device_template.custom_settings.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TesConfigProcessorTest {

    private static KeyPair pair(String key, String value) {
        KeyPair pair = new KeyPair();
        pair.setKey(key);
        pair.setValue(value);
        return pair;
    }

    @Test
    public void showBarsAsksTheSystemToShowThem() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new TesConfigProcessor(app).processOemConfig(Arrays.asList(pair("tesShowBars", "TRUE"))));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("android.intent.action.HIDE_NAVIGATION", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("barState", -1));
    }

    @Test
    public void oneBadEntryFailsTheConfigButLaterEntriesStillApply() {
        Application app = RuntimeEnvironment.getApplication();
        TesConfigProcessor processor = new TesConfigProcessor(app);
        assertFalse(processor.processOemConfig(Arrays.asList(pair("unknownKey", "1"), pair("tesShowBars", "true"))));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertFalse(processor.processOemConfig(Arrays.asList(pair("tesShowBars", "yes"))));
        assertFalse(processor.processOemConfig(null));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
