/*
 * Enforces the device phone policy on calls. For phone-state broadcasts, a ringing or off-hook
 * call is checked against the allow list and ended if it is not allowed. For new outgoing call
 * broadcasts, the number is checked against the outgoing list and the USSD setting, and the call
 * is cancelled by clearing the result data. The number lists and the USSD flag are fetched from
 * PolicyUtils on every check. The isIncoming field carries the call direction from the ringing or
 * outgoing broadcast to the later off-hook broadcast handled by the same instance.
 */
package com.ralrilin.elrarex.receivers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.utils.DialerUtils;
import com.ralrilin.elrarex.utils.PolicyUtils;

import io.selvarex.commons.BaseReceiver;

import app.logging2.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallInterceptor extends BaseReceiver {
    public static final String TAG = "CallInterceptor";
    /**
     * Set true on RINGING and false on a new outgoing call. OFFHOOK reuses whatever value the
     * previous broadcast left, and the field starts out false.
     */
    boolean isIncoming;

    /**
     * From Android P on, TelecomManager.endCall is used directly. On older releases, the phone
     * service binder is looked up and its endCall is invoked by reflection. Either path only logs
     * a failure, and nothing is returned to onPreReceive.
     */
    @SuppressLint("MissingPermission")
    private void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Logger.debug(TAG, "endCall: android P");
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
                Logger.debug(TAG, "endCall: successful");
            } else {
                Logger.debug(TAG, "endCall: failed, could not access telecom manager");
            }
        } else {
            try {
                Logger.debug(TAG, "endCall: trying reflection");
                // Retrieve the ITelephony class.
                Class telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
                // Retrieve the ITelephony.Stub class.
                Class stubClass = telephonyClass.getClasses()[0];

                // Retrieve the ServiceManager class.
                Class serviceManagerClass = Class.forName("android.os.ServiceManager");

                // Retrieve the ServiceManagerNative class.
                Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

                // Retrieve the getService method.
                Method getService = serviceManagerClass.getMethod("getService", String.class);

                // Retrieve the asInterface method from the ServiceManagerNative class.
                Method asInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

                // Invoke the asInterface method and get the ServiceManager object.
                Binder tmpBinder = new Binder();
                tmpBinder.attachInterface(null, "fake");
                Object serviceManagerObject = asInterface.invoke(null, tmpBinder);

                // Invoke the getService method and get the phone service.
                IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");

                // Retrieve the asInterface method from the ITelephony.Stub class.
                Method asInterfaceMethod = stubClass.getMethod("asInterface", IBinder.class);
                // Invoke the asInterface method and get the ITelephony object.
                Object telephonyObject = asInterfaceMethod.invoke(null, new Object[]{retbinder});
                // Retrieve the endCall method from the ITelephony class.
                Method endCall = telephonyClass.getMethod("endCall");
                // Invoke the endCall method.
                endCall.invoke(telephonyObject);
                Logger.debug(TAG, "endCall: successful");
            } catch (Exception ex) {
                Logger.debugWithThrowable(TAG, "endCall: failed", ex);
            }
        }
    }

    /**
     * Handles both phone-state and new-outgoing-call broadcasts. A missing action, or a missing
     * state extra on a phone-state broadcast, returns without doing anything.
     */
    @Override
    public void onPreReceive(Context context, Intent intent) {
        super.onReceiveInBackground(context, intent);
        Logger.debug(TAG, "onReceiveIntent: ");
        String action = intent.getAction();
        if (action == null) {
            Logger.debug(TAG, "onReceiveIntent: action is null, returning");
            return;
        }
        Logger.debug(TAG, "onReceiveIntent: action: " + action);

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            Logger.debug(TAG, "onReceiveIntent: ACTION_PHONE_STATE_CHANGED");
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                Logger.debug(TAG, "onReceiveIntent: state is null, returning");
                return;
            }
            Logger.debug(TAG, "onReceiveIntent: state: " + state);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                Logger.debug(TAG, "onReceiveIntent: RINGING");
                // Recorded before the check so that the OFFHOOK broadcast for the same call is
                // judged against the incoming list.
                isIncoming = true;
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (!isAllowedNumber(context, incomingNumber, isIncoming)) {
                    endCall(context);
                } else {
                    Logger.debug(TAG, "onReceive: allowing incoming call from number: " + incomingNumber);
                }
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                Logger.debug(TAG, "onReceiveIntent: OFFHOOK");
                // If the number extra is null, isAllowedNumber returns true and the call is let
                // through. A present number is checked in the direction left by the last RINGING
                // or outgoing broadcast.
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (!isAllowedNumber(context, incomingNumber, isIncoming)) {
                    endCall(context);
                } else {
                    Logger.debug(TAG, "onReceive: allowing call from number: " + incomingNumber);
                }
            }
        } else {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                Logger.debug(TAG, "onReceiveIntent: OUTGOING CALL");
                isIncoming = false;
                String OutgoingPhoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (!isAllowedNumber(context, OutgoingPhoneNumber, isIncoming)) {
                    // Clearing the result data of the ordered outgoing-call broadcast stops the
                    // call from being placed.
                    setResultData(null);
                } else {
                    Logger.debug(TAG, "onReceive: allowing outgoing call to number/ussd number: " + OutgoingPhoneNumber);
                }
            }
        }
    }

    /**
     * Returns true for a null number in either direction. For incoming calls, an empty list blocks
     * everything, even an empty-string number; otherwise an empty number passes, and a non-empty
     * number must match an entry via DialerUtils.matchesAnyNumber. Example: with list [5551234],
     * number 5559999 is blocked and "" is allowed. For outgoing calls, a USSD code passes when the
     * policy allows USSD; otherwise the number must match the outgoing list.
     */
    boolean isAllowedNumber(Context context, String number, boolean incoming) {
        if (number == null) {
            Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: number is null, returning ");
            return true;
        }
        Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: phone number: " + number);
        if (incoming) {
            List<String> incomingNumbers = getIncomingNumbers(context);
            // an empty allow list blocks every incoming call
            // if phone number is not empty and not allowed, block it
            if ((incomingNumbers != null && incomingNumbers.isEmpty()) ||
                    (!TextUtils.isEmpty(number) && !DialerUtils.matchesAnyNumber(incomingNumbers, number))) {
                Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: blocking incoming call: " + number);
                return false;
            } else {
                Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: allowing incoming call: " + number);
                return true;
            }
        } else {
            // allow if it is a USSD code and ussd code usage is allowed
            if (isUssdAllowed(context) && DialerUtils.isUssdCode(number)) {
                Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: allowing outgoing ussd number: " + number);
                return true;
            } else if (DialerUtils.matchesAnyNumber(getOutgoingNumbers(context), number)) {
                // Also reached for a USSD code when USSD is not allowed, so a USSD string that
                // appears in the outgoing list still passes.
                Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: allowing outgoing call: " + number);
                return true;
            } else {
                Logger.debug(TAG, "checkValidAndAllowedPhoneNumber: blocking outgoing call: " + number);
                return false;
            }
        }
    }

    // returns null if there is no phone policy or no numbers are set, else the list of phone numbers
    @Nullable
    private List<String> getNumberList(@NonNull Context context, boolean incoming) {
        // Merges the numbers from the tagged entries with the plain number array, tagged entries
        // first. A null tagged list gives null unless the array exists. Spaces are stripped only
        // from the array entries. Example: tagged [5551000] and array [555 1234] give [5551000,
        // 5551234]; both null give null; an empty tagged list with a null array gives an empty
        // list, which blocks every incoming call.
        List<String> numbers = new ArrayList<>();
        PhonePolicy phonePolicy = PolicyUtils.getPhonePolicy(context);
        if (phonePolicy == null) {
            return null;
        }
        List<PhonePolicy.CallNumbers> incomingNumbersWithTags = incoming ? phonePolicy.getIncomingNumbersWithTags() : phonePolicy.getOutgoingNumbersWithTags();
        if (incomingNumbersWithTags == null) {
            numbers = null;
        } else {
            for (PhonePolicy.CallNumbers callNumbers : incomingNumbersWithTags) {
                numbers.add(callNumbers.getNumber());
            }
        }
        String[] phoneNumbers = incoming ? phonePolicy.getIncomingNumbers() : phonePolicy.getOutgoingNumbers();
        if (phoneNumbers != null) {
            if (numbers == null) {
                numbers = new ArrayList<>();
            }

            for (String number : phoneNumbers) {
                // Each array entry must be non-null here. replace removes the inner spaces, and
                // trim then removes any remaining edge whitespace such as tabs.
                numbers.add(number.replace(" ", "").trim());
            }
        }

        return numbers;
    }

    /**
     * Both accessors call PolicyUtils.getPhonePolicy again and build a new list on every call.
     */
    @Nullable
    public List<String> getIncomingNumbers(@NonNull Context context) {
        return getNumberList(context, true);
    }

    @Nullable
    public List<String> getOutgoingNumbers(@NonNull Context context) {
        return getNumberList(context, false);
    }


    /**
     * A missing policy or an unset USSD flag counts as not allowed, so USSD codes must then appear
     * in the outgoing list to pass.
     */
    public boolean isUssdAllowed(@NonNull Context context) {
        PhonePolicy phonePolicy = PolicyUtils.getPhonePolicy(context);
        if (phonePolicy == null) {
            return false;
        }
        if (phonePolicy.getAllowUssdCodes() == null) {
            return false;
        }
        return phonePolicy.getAllowUssdCodes();
    }
}
