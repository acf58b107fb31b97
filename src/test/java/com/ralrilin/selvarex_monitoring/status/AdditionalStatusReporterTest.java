package com.ralrilin.selvarex_monitoring.status;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.ralrilin.observer.EventBus;
import com.ralrilin.selvarex_monitoring.db.DeviceStatusDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kotlin.Pair;

/** Status events published on the bus end up as rows of the DeviceStatus table. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalStatusReporterTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Field f = DeviceStatusDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        context = RuntimeEnvironment.getApplication();
        AdditionalStatusReporter.INSTANCE.reportAll(context);
    }

    @After
    public void tearDown() {
        EventBus.unsubscribe(AdditionalStatusReporter.INSTANCE);
        DeviceStatusDatabase.Companion.getDatabase(context).close();
    }

    /** Rows as "key=value:valueType:type", waiting for the background writes. */
    private List<String> rows(int expected) throws InterruptedException {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100 && rows.size() < expected; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            rows.clear();
            // Room refuses the main thread.
            Thread reader = new Thread(() -> {
                try (Cursor c = DeviceStatusDatabase.Companion.getDatabase(context).getStatusDao()
                        .rawQuery(new SimpleSQLiteQuery("SELECT key, value, valueType, type FROM DeviceStatus ORDER BY id"))) {
                    while (c.moveToNext()) {
                        rows.add(c.getString(0) + "=" + c.getString(1) + ":" + c.getString(2) + ":" + c.getInt(3));
                    }
                }
            });
            reader.start();
            reader.join();
        }
        return rows;
    }

    @Test
    public void busEventIsStoredUnderItsTopicType() throws Exception {
        EventBus.publish("SYSTEM_STATUS", new Pair<>("screenTimeout", 30));

        assertEquals(List.of("screenTimeout=30:INTEGER:2"), rows(1));
    }

    @Test
    public void valuesKeepTheirTypeAndUnusableEventsAreDropped() throws Exception {
        EventBus.publish("SECURITY_STATUS", "not a pair");
        EventBus.publish("SECURITY_STATUS", new Pair<>("ignored", null));
        EventBus.publish("SECURITY_STATUS", new Pair<>("adbEnabled", true));
        EventBus.publish("CALL_RESTRICTIONS_STATUS", new Pair<>("mode", "ALLOW_ALL"));
        EventBus.publish("APPLICATION_STATUS", new Pair<>("apps", new String[]{"a", "b"}));

        // The writes run on a background executor, so their order is not fixed.
        assertEquals(new TreeSet<>(List.of("adbEnabled=true:BOOLEAN:3", "mode=ALLOW_ALL:STRING:5",
                "apps=[\"a\",\"b\"]:ARRAY:1")), new TreeSet<>(rows(3)));
    }
}
