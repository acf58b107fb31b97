/*
 * Turns the camera torch on and off and tracks its state in static fields. The first call to
 * isTorchOn or setTorch picks a camera with a flash and registers a torch callback on the main
 * looper. From then on, torchOn is kept current both by that callback and by each successful
 * setTorch. If no flash camera is found, nothing is registered and the next call tries again.
 */
package com.ralrilin.wifi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import app.logging2.Logger;

public class FlashlightController {
    private static CameraManager cameraManager;
    private static String torchCameraId;
    private static boolean torchOn;

    private static boolean torchCallbackRegistered = false;

    private static boolean ensureTorchCallback(Context context){
        if(torchCallbackRegistered) {
            return true;
        }

        torchCameraId = findTorchCameraId(context);
        if(torchCameraId == null){
            return false;
        }

        cameraManager.registerTorchCallback(
                new CameraManager.TorchCallback() {
                    @Override
                    public void onTorchModeChanged(String cameraId, boolean enabled) {
                        super.onTorchModeChanged(cameraId, enabled);
                        // The camera id is not checked, so a torch change on any camera overwrites
                        // this flag.
                        torchOn = enabled;
                        Logger.debug("Flashlight", "onTorchModeChanged: " + enabled);
                    }
                },
                new Handler(Looper.getMainLooper()));

        torchCallbackRegistered = true;
        return true;
    }

    private static String findTorchCameraId(Context context){
        // Also stores the manager that ensureTorchCallback and setTorch rely on.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        if(cameraManager == null) {
            Logger.debug("Flashlight", "findTorchCameraId: could not access camera manager");
            return null;
        }

        String result = null;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics info = cameraManager.getCameraCharacteristics(id);

                Integer facing = info.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) continue;

                Boolean hasFlash = info.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash == null || !hasFlash) continue;

                // If multiple cameras have torch, prefer back camera
                if (result == null || facing == CameraCharacteristics.LENS_FACING_BACK) {
                    result = id;
                }
            }
        } catch (CameraAccessException e) {
            // An access error stops the scan and returns whatever was chosen so far, possibly
            // null.
            Logger.debug("Flashlight", "isOn: " + e);
        }
        return result;
    }
    public static boolean isTorchOn(Context context){
        if(!ensureTorchCallback(context)){
            return false;
        }
        return torchOn;
    }

    public static boolean hasFlash(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static void setTorch(Context context, boolean enable){
        if(!ensureTorchCallback(context)){
            return;
        }

        try {
            cameraManager.setTorchMode(torchCameraId, enable);
            // Set at once rather than waiting for the callback; on failure the flag keeps its old
            // value.
            torchOn = enable;
            Logger.debug("Flashlight", "toggle: " + torchOn);
        } catch (CameraAccessException | IllegalArgumentException e) {
            Logger.debugWithThrowable("Flashlight", "toggle: failed", e);
        }
    }
}
