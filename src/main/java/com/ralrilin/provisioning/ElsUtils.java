package com.ralrilin.provisioning;

import android.content.Context;

import com.ralrilin.autoprovision.models.DeviceId;
import com.ralrilin.autoprovision.models.ElsRequest;
import com.ralrilin.autoprovision.models.ElsResponse;
import com.ralrilin.api.services.ProvisioningApiFactory;
import com.ralrilin.elrarex.utils.DpcUtils;

import app.logging2.Logger;

import io.selvarex.commons.DeviceIdUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Utilities to interact with the ELS
 */
public class ElsUtils {
    private static final String TAG = "ElsUtils";

    static ElsRequest createRequest(Context context, String passcode) {
        DeviceId deviceIdObject = DeviceIdUtils.collectDeviceId(context);
        if (DpcUtils.isEmulator()) {
            deviceIdObject.cellularId1 = null;
            deviceIdObject.cellularId2 = null;
        }
        return new ElsRequest(deviceIdObject.cellularId1,
                deviceIdObject.cellularId2,
                deviceIdObject.serialNumber, passcode);
    }



    private static class WrongPasscodeException extends RuntimeException{}

    public static ElsResponse parseLocateResponse(Context context,
                                                  Response<ElsResponse> response,
                                                  ElsRequest request,
                                                  boolean retry){
        if (response.code() == 401) {
            Logger.debug(TAG, "locateEndpoint: provisioning protected by a password");
            // This is a new passcode, previously stored passcode is useless
            ElsPasscodeUtils.resetPasscodePrefs(context);
            throw new WrongPasscodeException();
        }

        ElsResponse elsResponse = response.body();

        if (!response.isSuccessful()){
            if (retry) {
                return null;
            } else {
                Call<ElsResponse> call = ProvisioningApiFactory.createServicesApi().postElsRequest(request);
                try {
                    return parseLocateResponse(context, call.execute(), request, true);
                } catch (IOException e) {
                    return null;
                }
            }
        } else {
            return elsResponse;
        }
    }

    static ElsResponse locateEndpoint(Context context) {
        return locateEndpointWithPasscode(context, null);
    }
    private static ElsResponse locateEndpointWithPasscode(Context context, String passcode) {
        BaseProvisioner.getInstance(context).setState(BaseProvisioner.ProvisioningState.LOCATING_ENDPOINT);

        boolean hasPasscode = (passcode != null);
        ElsRequest request = createRequest(context, passcode);
        Call<ElsResponse> call = ProvisioningApiFactory.createOnboardingApi().postElsRequest(request);
        try {
            if (hasPasscode) {
                return parseLocateResponse(context, call.execute(), request, false);
            } else {
                Response<ElsResponse> response = call.execute();


                if (response.code() == 404) {
                    Logger.debug(TAG, "locateEndpoint: HTTP " + response.code());
                    return null;
                }
                // get auth info without passcode so that we know if passcode is needed
                Logger.debug(TAG, "locateEndpoint: trying to get auth info");

                request.setPasscode("");
                Call<ElsResponse> authInfoCall = ProvisioningApiFactory.createOnboardingApi().postElsRequest(request);
                Response<ElsResponse> authInfoResponse = authInfoCall.execute();

                try {
                    return parseLocateResponse(context, authInfoResponse, request, false);
                } catch (WrongPasscodeException e) {
                    return parseLocateResponse(context, response, request, false);
                }

            }
        } catch (IOException e) {
            Logger.debugWithThrowable(TAG, "locateEndpoint", e);
        }
        return null;
    }

    static ElsResponse locateEndpointWithAuthToken(Context context) {
        // collect and send device info to ELS to get a response
        // we might need to ask for user input (since an auth token is needed)
        // keep asking for input until user cancels the PIN entry, if user cancels
        // entry then we respond with a failure
        boolean retry = false;
        while (true) {
            // wait for user to provide PIN
            String passcode = ElsPasscodeUtils.waitForPasscode(context, retry);
            if (passcode == null) {
                Logger.debug(TAG, "locateEndpointWithAuthToken: passcode null, user canceled");
                return null;
            }

            // we may have a passcode, now lookup the ELS endpoint
            try {
                return locateEndpointWithPasscode(context, passcode);
            } catch (WrongPasscodeException wrongPasscode) {
                // this passcode does not work (wrong passcode), show user an error message
                Logger.debug(TAG, "locateEndpointWithAuthToken: wrong passcode");
                retry = true;
            }
        }
    }
}
