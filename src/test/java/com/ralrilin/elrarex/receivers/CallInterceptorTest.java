package com.ralrilin.elrarex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.selvarex.commons.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls follow the phone policy: an outgoing call to an unlisted number is cancelled, a listed one goes through. */
@RunWith(RobolectricTestRunner.class)
public class CallInterceptorTest {

    private String dial(Context app, String number) {
        String[] result = new String[] {"unset"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void outgoingCallsFollowThePhonePolicy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.getPreferences(app, "localPolicyPrefs", Context.MODE_PRIVATE).edit()
                .putString("policyPhonePrefs", "{\"outgoing_numbers\":[\"+1 555 0100\"]}");
        for (int i = 0; i < 100 && com.ralrilin.elrarex.utils.PolicyUtils.getPhonePolicy(app) == null; i++) {
            Thread.sleep(50);
        }

        assertNull(dial(app, "5550199"));
        assertEquals("5550100", dial(app, "5550100"));
    }

    /** The incoming rule (ending the call itself has no observable effect under Robolectric's telecom). */
    @Test
    public void anEmptyIncomingListBlocksEveryCallerWhileNoListAllowsAll() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CallInterceptor interceptor = new CallInterceptor();
        assertTrue(interceptor.isAllowedNumber(app, "5550100", true));
        PrefsHelper.getPreferences(app, "localPolicyPrefs", Context.MODE_PRIVATE).edit()
                .putString("policyPhonePrefs", "{\"incoming_numbers\":[]}");
        for (int i = 0; i < 100 && com.ralrilin.elrarex.utils.PolicyUtils.getPhonePolicy(app) == null; i++) {
            Thread.sleep(50);
        }
        assertFalse(interceptor.isAllowedNumber(app, "5550100", true));
    }
}
