package app.logging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.analytics.core.FailureEvents;
import app.logging.EventBuffer;
import app.logging.LoggerClient;
import app.logging.ServiceChannel;
import app.sync.LoggerKt;
import io.esper.analytics.models.Event;
import io.esper.logger.models.Log;
import io.esper.logger.models.LogLevel;

/**
 * Logger's lines and the failure events reach the persistent logger service as Messenger
 * messages. The service side is a capturing Handler bound in place of MessengerService.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private static final List<Message> received = new CopyOnWriteArrayList<>();

    @Before
    public void bindServiceStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                received.add(copy);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), "io.esper.persistentlogger.messenger.MessengerService"),
                new Messenger(handler).getBinder());
    }

    private static List<Bundle> sent(int what) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Bundle> out = new ArrayList<>();
        for (Message m : received) {
            if (m.what == what) out.add(m.getData());
        }
        return out;
    }

    @Test
    public void loggedLinesAndFailureEventsReachTheLoggerService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logger.enabled = false; // a fresh start for this application, whatever ran before
        // The channels are process-wide: a bind made by an earlier test's application never
        // connects once its looper is reset, and would keep this one from binding.
        Field bound = ServiceChannel.class.getDeclaredField("bound");
        Field service = ServiceChannel.class.getDeclaredField("service");
        bound.setAccessible(true);
        service.setAccessible(true);
        for (ServiceChannel channel : new ServiceChannel[] {LoggerClient.INSTANCE, EventBuffer.INSTANCE}) {
            bound.set(channel, false);
            service.set(channel, null);
        }
        Logger.init(app);
        LoggerKt.init(app);
        shadowOf(Looper.getMainLooper()).idle();

        Logger.warn("Net", "link down");
        Log line = null;
        for (Bundle b : sent(176)) {
            Log l = b.getParcelable("MessageToBeLogged");
            if (l != null && "link down".equals(l.getLog())) line = l;
        }
        for (Bundle b : sent(177)) {
            for (Object o : b.getParcelableArrayList("MessagesToBeLogged")) {
                if ("link down".equals(((Log) o).getLog())) line = (Log) o;
            }
        }
        assertNotNull(line);
        assertEquals(app.getPackageName() + ": Net", line.getTag());
        assertEquals(LogLevel.WARNING, line.getLogLevel());

        LoggerKt.logFailure("no route", FailureEvents.networkConnectionFailure("Net", "Sync", null));
        Event event = null;
        for (Bundle b : sent(181)) event = b.getParcelable("GoldenEyeMessageToBeLogged");
        for (Bundle b : sent(182)) {
            for (Object o : b.getParcelableArrayList("GoldenEyeMessagesToBeLogged")) event = (Event) o;
        }
        assertNotNull(event);
        assertEquals("NETWORK_CONNECTION_FAILURE", event.getEventData().get("failure_type"));
        assertEquals("no route", event.getEventData().get("failure_message"));
    }

    @Test
    public void mqttFailureCarriesNumberedAddressesOnlyForNonEmptyLists() {
        List<String> v4 = new ArrayList<>();
        v4.add("10.0.0.2");
        v4.add("10.0.0.3");
        Event event = FailureEvents.mqttConnectFailure("Mqtt", "Telemetry", null, "tcp://broker", "TLS",
                v4, new ArrayList<>(), "", "").failureMessage("refused").build();
        assertEquals("10.0.0.3", event.getEventData().get("ipv4_2"));
        assertFalse(event.getEventData().containsKey("ipv6_1"));
        assertTrue(event.getEventData().containsKey("wifi_mac_address"));
    }
}
