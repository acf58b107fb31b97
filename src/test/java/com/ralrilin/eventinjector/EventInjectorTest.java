package com.ralrilin.eventinjector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralrilin.oculus.plugin.supervisor.services.EventInjectionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventInjectorTest {

    /** Another process's view of the supervisor: no local interface, every call parcelled. */
    private static class RemoteBinder extends Binder {
        private final IBinder target;

        RemoteBinder(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return target.transact(code, data, reply, flags);
        }
    }

    /** The agent's calls cross the binder to the supervisor with their arguments and results. */
    @Test
    public void callsReachTheSupervisorThroughTheBinder() throws Exception {
        EventInjectionService supervisor = new EventInjectionService();
        EventInjector injector = EventInjector.Stub.asInterface(new RemoteBinder(supervisor.onBind(null)));

        assertTrue(injector.isReady());
        assertTrue(injector.putSystemInt("screen_off_timeout", 30000));
        assertEquals(Integer.valueOf(30000), supervisor.flags.get("screen_off_timeout"));
        assertTrue(injector.setMobileDataEnabled(false));
        assertEquals(Integer.valueOf(0), supervisor.flags.get("mobile_data"));
        assertTrue(injector.setHotspot("ap", "secret", true));
        assertEquals("secret", supervisor.properties.get("wifi.ap"));
        assertEquals(1, injector.configureApn("7", "{}", "ADD"));
        assertEquals(-1, injector.configureApn("7", null, "ADD"));
        assertTrue(injector.addPowerSaveWhitelist("com.example.app"));
        assertTrue(supervisor.powerSaveWhitelist.contains("com.example.app"));
    }
}
