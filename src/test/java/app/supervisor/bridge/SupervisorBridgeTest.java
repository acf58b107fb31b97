package app.supervisor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ralrilin.eventinjector.EventInjector;
import com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService;

import io.selvarex.commons.CommonsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupervisorBridgeTest {

    private static class Result extends SupervisorBridge.ConnectionCallback {
        EventInjector injector;
        boolean readyWithout;

        @Override
        public void onReady() {
            readyWithout = true;
        }

        @Override
        public void onSupervisorReady(EventInjector injector) {
            this.injector = injector;
        }
    }

    private static ComponentName supervisorService() {
        return new ComponentName(CommonsUtils.getOculusSupervisorPackage(),
                "com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService");
    }

    /**
     * The bridge binds the supervisor app: while it is not ready the caller gets onReady and no
     * injector; once ready, the caller gets the injector and its calls reach the supervisor.
     */
    @Test
    public void connectWaitsForReadySupervisorAndForwardsCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventInjectionService supervisor = new EventInjectionService();
        supervisor.ready = false;
        shadowOf(app).setComponentNameAndServiceForBindService(supervisorService(), supervisor.onBind(null));

        Result notReady = new Result();
        SupervisorBridge.getInstance(app).connect(notReady);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notReady.readyWithout);
        assertNull(notReady.injector);

        supervisor.ready = true;
        Result result = new Result();
        SupervisorBridge.getInstance(app).connect(result);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(result.readyWithout);
        assertTrue(result.injector.putSystemString("persist.sys.kiosk", "1"));
        assertTrue(result.injector.putGlobalString("stay_on_while_plugged_in", "7"));
        assertTrue(result.injector.putSystemInt("show_taps", 1));
        assertEquals("1", supervisor.properties.get("persist.sys.kiosk"));
        assertEquals("7", supervisor.globalSettings.get("stay_on_while_plugged_in"));
        assertEquals(Integer.valueOf(1), supervisor.flags.get("show_taps"));
    }
}
