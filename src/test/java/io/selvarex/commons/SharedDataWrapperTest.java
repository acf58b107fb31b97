package io.selvarex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrilin.elrarex.database.ElraRexDatabase;
import com.ralrilin.elrarex.database.providers.EsperSharedDataContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Set;

/** Preferences of the app and its companions, kept in the shared data provider. */
@RunWith(RobolectricTestRunner.class)
public class SharedDataWrapperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Singletons of an earlier test hold that test's application.
        for (Class<?> c : new Class<?>[]{SharedDataCacheHelper.class, ElraRexDatabase.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.setupContentProvider(EsperSharedDataContentProvider.class, EsperSharedDataContentProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        PrefsHelper.setTelemetryEnabled(true);
        PrefsHelper.setDebugMode(false);
    }

    private static String await(EsperSharedDataHelper helper, String group, String key) throws InterruptedException {
        return await(helper, group, key, null);
    }

    /** Waits for the value (any value, with a null expected one). */
    private static String await(EsperSharedDataHelper helper, String group, String key, String expected) throws InterruptedException {
        String value = null;
        for (int i = 0; i < 100 && (value == null || expected != null && !expected.equals(value)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            value = helper.getValue(group, key);
        }
        return value;
    }

    @Test
    public void oldPreferencesAreMigratedIntoTheProvider() throws Exception {
        context.getSharedPreferences("legacyGroup", Context.MODE_PRIVATE).edit().putString("serial", "ABC").commit();
        EsperSharedDataHelper helper = new EsperSharedDataHelper(context);
        // The app's start migrates once; then mark it not done, as on a device upgraded from preferences.
        assertEquals("true", await(helper, "pref_to_db_migration", "migrated_to_db", "true"));
        helper.putValue("pref_to_db_migration", "migrated_to_db", "false", uri -> kotlin.Unit.INSTANCE);
        assertEquals("false", await(helper, "pref_to_db_migration", "migrated_to_db", "false"));

        helper.migratePreferencesToDb();

        assertEquals("true", await(helper, "pref_to_db_migration", "migrated_to_db", "true"));
        assertEquals("ABC", await(helper, "legacyGroup", "serial"));
        assertEquals("ABC", PrefsHelper.getPreferences(context, "legacyGroup", 0).getString("serial"));
        assertFalse(PrefsHelper.isDebugMode());
    }

    @Test
    public void writtenValuesReadBackThroughTheProvider() throws Exception {
        PrefsHelper.getPreferences(context, "wrapperGroup", 0).edit().putInt("count", 7).putBoolean("on", true);
        EsperSharedDataHelper helper = new EsperSharedDataHelper(context);

        assertEquals("7", await(helper, "wrapperGroup", "count"));
        assertEquals("true", await(helper, "wrapperGroup", "on"));
        // A commit, made off the main thread as its callers make it, keeps what was put.
        Thread commit = new Thread(() -> PrefsHelper.getPreferences(context, "wrapperGroup", 0).edit().commit(true));
        commit.start();
        commit.join(5000);
        assertEquals("7", helper.getValue("wrapperGroup", "count"));
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "wrapperGroup", 0);
        assertEquals(7, prefs.getInt("count"));
        assertTrue(prefs.getBoolean("on"));
        assertEquals(5L, prefs.getLongOrDefault("missing", 5L));
    }

    @Test
    public void withTelemetryDisabledWritesAreDroppedAndReadsGiveDefaults() {
        PrefsHelper.setTelemetryEnabled(false);
        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "offGroup", 0);

        prefs.edit().putString("name", "x");

        assertFalse(prefs.contains("name"));
        assertNull(prefs.getStringOrDefault("name", null));
        assertEquals(3, prefs.getIntOrDefault("name", 3));
    }

    @Test
    public void forcedLocalPreferencesParseStoredTextAndNativeValues() {
        context.getSharedPreferences("esper.dpc.forceUseSharedPref", 0).edit()
                .putBoolean("esper.dpc.forceUseSharedPref", true).commit();
        context.getSharedPreferences("localGroup", 0).edit()
                .putString("flag", "true").putBoolean("native", true)
                .putString("set", "[a, b]").putString("bad", "x1").commit();

        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "localGroup", 0);

        assertTrue(prefs.getBoolean("flag"));
        assertTrue(prefs.getBoolean("native"));
        assertEquals(Set.of("a", "b"), prefs.getStringSet("set"));
        assertEquals(4, prefs.getIntOrDefault("bad", 4));
    }

    @Test
    public void forcedLocalPreferencesGiveTheDefaultForAMissingSet() {
        context.getSharedPreferences("esper.dpc.forceUseSharedPref", 0).edit()
                .putBoolean("esper.dpc.forceUseSharedPref", true).commit();

        SharedDataWrapper prefs = PrefsHelper.getPreferences(context, "localSetGroup", 0);

        assertNull(prefs.getStringSetOrDefault("missing", null));
        assertTrue(prefs.getStringSet("missing").isEmpty());
    }
}
