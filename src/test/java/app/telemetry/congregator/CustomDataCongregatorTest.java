package app.telemetry.congregator;

import static org.junit.Assert.assertNotEquals;

import io.esper.telemetry.models.RawDeviceData;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomDataCongregatorTest {
    @Test
    public void dataWithOtherKeysIsNotJudgedUnchanged() {
        // an equal hash makes the congregator skip storing the data as unchanged
        CustomDataCongregator congregator = new CustomDataCongregator(RuntimeEnvironment.getApplication(), "scanner_stats", 1001);
        assertNotEquals(congregator.computeDataHash(Map.of("scans", new RawDeviceData(6, null))),
                congregator.computeDataHash(Map.of("misses", new RawDeviceData(6, null))));
    }
}
