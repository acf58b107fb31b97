package app.analytics.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.esper.analytics.db.AnalyticsDatabase;
import io.esper.analytics.db.EventCounter;
import io.esper.analytics.models.FailureBuilder;

/**
 * AnalyticsManager.logEvent stores events in the analytics database and asks for a sync, unless
 * the store has reached its threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private Application app;
    private final AtomicInteger syncs = new AtomicInteger();

    private class Config implements ConfigProvider {
        final int threshold;
        Config(int threshold) { this.threshold = threshold; }
        public long getLong(Context c, String key, long d) { return d; }
        public String getString(Context c, String key, String d) { return d; }
        public int getInt(Context c, String key, int d) { return key.equals("esper.analytics.db_threshold") ? threshold : d; }
        public boolean getBoolean(Context c, String key, boolean d) { return d; }
        public EventCounter getDatabase(Context c) { throw new UnsupportedOperationException(); }
    }

    private final SyncTrigger trigger = new SyncTrigger() {
        public void triggerSync(Context context, ConfigProvider configProvider) { syncs.incrementAndGet(); }
        public boolean isSyncEnabled(Context context) { return false; }
    };

    private <T> T onDb(Callable<T> c) throws Exception {
        return db.submit(c).get();
    }

    private long stored() throws Exception {
        return onDb(() -> AnalyticsDatabase.Companion.getDatabase(app).eventDao().countAll());
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        onDb(() -> AnalyticsDatabase.Companion.getDatabase(app).flush());
    }

    private void logAndSettle(int threshold) throws Exception {
        AnalyticsManager.Companion.initialize(app, new Config(threshold), trigger);
        AnalyticsManager.Companion.getInstance().logEvent(
                new FailureBuilder("Net", "Sync", null).failureType("X").failureMessage("m").build());
        for (int i = 0; i < 50 && stored() == 0 && syncs.get() == 0; i++) Thread.sleep(100);
        Thread.sleep(300);
    }

    @Test
    public void loggedEventIsStoredAndSyncTriggered() throws Exception {
        logAndSettle(5000);
        assertEquals(1, stored());
        assertEquals(1, syncs.get());
    }

    @Test
    public void eventIsDroppedWhenStoreIsAtThreshold() throws Exception {
        logAndSettle(0);
        assertEquals(0, stored());
        assertEquals(0, syncs.get());
    }
}
