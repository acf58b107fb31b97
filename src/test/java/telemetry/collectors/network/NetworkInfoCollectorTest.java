package telemetry.collectors.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;

import app.telemetry.congregator.DataCongregator;
import app.telemetry.data.DeviceDataRepository;

import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoCollectorTest {
    @Test
    public void reportsWholeAddressesWhateverThePrefixLength() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress("10.1.2.3/8"));
        link.addLinkAddress(new LinkAddress("2001:db8:0:0:0:0:0:1/128"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);

        NetworkInfoCollector collector = new NetworkInfoCollector();
        // collectors run off the main thread; the store is read after the queued insert
        ExecutorService worker = DataCongregator.Companion.getOrCreateExecutor();
        worker.submit(() -> collector.flush(app)).get();
        // the stored hash joins the reported values, the address lists among them
        String reported = worker.submit(() -> DeviceDataRepository.Provider.get(app).getLatestStringMeta(collector.getDeviceDataType().getId())).get();
        assertTrue(reported, reported.contains("[10.1.2.3]"));
        assertTrue(reported, reported.contains("[2001:DB8:0:0:0:0:0:1]"));
    }
}
