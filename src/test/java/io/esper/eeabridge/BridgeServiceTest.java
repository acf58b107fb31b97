package io.esper.eeabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location stored after a fix is what the OS agent reads through the bridge binder. */
@RunWith(RobolectricTestRunner.class)
public class BridgeServiceTest {

    @Test
    public void storedFixIsServedToTheOsAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setAccuracy(8f);

        LocationStore.INSTANCE.scheduleStoreLocation();
        for (int i = 0; i < 100 && LocationStore.INSTANCE.getLatitude() == -1.0; i++) {
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        IBinder binder = Robolectric.setupService(BridgeService.class).onBind(new Intent());
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("io.esper.os.agent.EeaDpcBridgeInterface");
        binder.transact(4, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        assertEquals(1, reply.readInt());
        LocationData served = LocationData.CREATOR.createFromParcel(reply);
        assertEquals(12.5, served.getLatitude(), 0.0);
        assertEquals(77.25, served.getLongitude(), 0.0);
        assertEquals(LocationData.LocationProvider.GPS, served.getProvider());
        assertNotEquals(-1L, LocationStore.INSTANCE.getTimestamp());
    }

    @Test
    public void resolveWithoutAFixGivesUpAndStopsListening() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Future<LocationData> resolved = Executors.newSingleThreadExecutor().submit(() -> LocationResolver.INSTANCE.resolve(200L));

        assertNull(resolved.get(10, TimeUnit.SECONDS));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
