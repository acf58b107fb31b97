package manufacturer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZebraUtilsTest {

    @After
    public void tearDown() {
        System.clearProperty("emdk.version.mx");
    }

    /** The MX version comes from the EMDK version manager and decides remote-control support. */
    @Test
    public void mxVersionDecidesRemoteControlSupport() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("emdk.version.mx", "10.1");
        assertEquals("10.1", ZebraUtils.getMxVersion(context));
        assertTrue(ZebraUtils.INSTANCE.updateRemoteControlSupport(context));
        assertEquals(1, storedSupport(context, 1));

        System.setProperty("emdk.version.mx", "8.2");
        assertFalse(ZebraUtils.INSTANCE.updateRemoteControlSupport(context));
        assertEquals(0, storedSupport(context, 0));
    }

    /** The stored flag; the shared data store writes in the background, so this waits a little for the expected value. */
    private static int storedSupport(Context context, int expected) throws InterruptedException {
        int value = -1;
        for (int i = 0; i < 100 && (value = ZebraUtils.INSTANCE.getZebraPrefs(context).getIntOrDefault("zebraRCSupported", -1)) != expected; i++) {
            Thread.sleep(50);
        }
        return value;
    }

    /** Versions compare part by part as numbers, not as text. */
    @Test
    public void versionsCompareNumerically() {
        assertTrue(ZebraUtils.INSTANCE.isVersionLessOrEqual("8.3", "10.1"));
        assertTrue(ZebraUtils.INSTANCE.isVersionLessOrEqual("8.3", "8.3.0"));
        assertFalse(ZebraUtils.INSTANCE.isVersionLessOrEqual("8.3", "8.2.9"));
        assertFalse(ZebraUtils.INSTANCE.isVersionLessOrEqual("8.3", ""));
    }
}
