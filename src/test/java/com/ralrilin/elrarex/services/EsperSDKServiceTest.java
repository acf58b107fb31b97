package com.ralrilin.elrarex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.ralrilin.elrarex.constants.ExemptPackages;
import com.ralrilin.standin.ManagementServer;
import com.ralrilin.testing.EnrolledDevice;

import io.selvarex.commons.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * Another app's calls through the SDK binder need activation, which the server's token check grants; an
 * exempt (whitelisted) caller needs none.
 */
@RunWith(RobolectricTestRunner.class)
public class EsperSDKServiceTest {
    private static final String DESCRIPTOR = "com.ralrilin.sdk.SDKService";
    private static final int ACTIVATE = IBinder.FIRST_CALL_TRANSACTION + 9;
    private static final int ENTERPRISE_ID = IBinder.FIRST_CALL_TRANSACTION + 47;
    private static final int AUTH_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 48;
    private final ManagementServer server = new ManagementServer();

    @After
    public void tearDown() {
        server.shutdown();
    }

    @Test
    public void callerGetsDeviceFactsOnlyAfterTheServerAcceptsItsToken() throws Exception {
        server.start();
        server.put("/api/v1/token-info/", "{\"token\":\"sdk-token\"}");
        Context app = RuntimeEnvironment.getApplication();
        EnrolledDevice.enrol(app, server);
        PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLaunch", false);
        ShadowBinder.setCallingUid(10123);
        shadowOf(app.getPackageManager()).setNameForUid(10123, "com.example.caller");
        IBinder binder = Robolectric.setupService(EsperSDKService.class)
                .onBind(new Intent(DESCRIPTOR).setPackage(app.getPackageName()));

        SecurityException refused = assertThrows(SecurityException.class, () -> transact(binder, ENTERPRISE_ID, null));
        assertTrue(refused.getMessage().contains("not activated"));

        EnrolledDevice.await(() -> PrefsHelper.getPreferences(app, "currentAppDetails", Context.MODE_PRIVATE)
                .contains("isFirstLaunch"));
        Parcel activated = transact(binder, ACTIVATE, "sdk-token");
        assertEquals(1, activated.readInt());
        assertEquals("Bearer sdk-token", server.requestsTo("/api/v1/token-info/").get(0).getHeader("Authorization"));
        EnrolledDevice.await(() -> PrefsHelper.getPreferences(app, "authSharedPreferences", Context.MODE_PRIVATE)
                .contains("com.example.caller"));
        assertEquals("e-1", transact(binder, ENTERPRISE_ID, null).readString());
        // The device's auth token is for system callers only, activated or not.
        SecurityException denied = assertThrows(SecurityException.class, () -> transact(binder, AUTH_TOKEN, null));
        assertEquals("Operation not permitted", denied.getMessage());
    }

    @Test
    public void exemptCallerIsServedWithoutActivation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE).edit().putString("enterpriseId", "e-1");
        EnrolledDevice.await(() -> PrefsHelper.getPreferences(app, "authPrefs", Context.MODE_PRIVATE)
                .contains("enterpriseId"));
        ShadowBinder.setCallingUid(10124);
        // A caller on the app's own exempt list.
        shadowOf(app.getPackageManager()).setNameForUid(10124, ExemptPackages.INSTANCE.getExemptPackages().get(0));
        IBinder binder = Robolectric.setupService(EsperSDKService.class)
                .onBind(new Intent(DESCRIPTOR).setPackage(app.getPackageName()));

        assertEquals("e-1", transact(binder, ENTERPRISE_ID, null).readString());
    }

    private static Parcel transact(IBinder binder, int code, String argument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (argument != null) {
            data.writeString(argument);
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }
}
