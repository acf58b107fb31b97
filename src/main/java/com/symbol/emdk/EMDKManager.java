package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Zebra EMDK manager (no Zebra device here). getEMDKManager opens at once and
 * reports onOpened on the main thread; getInstance hands out one profile and one version manager.
 */
public class EMDKManager {
    public enum FEATURE_TYPE { PROFILE, VERSION }

    public interface EMDKListener {
        void onOpened(EMDKManager manager);

        void onClosed();
    }

    private final ProfileManager profileManager = new ProfileManager();
    private final VersionManager versionManager = new VersionManager();
    private EMDKListener listener;

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        if (context == null || listener == null) {
            return new EMDKResults(EMDKResults.STATUS_CODE.NULL_POINTER, "context and listener are required");
        }
        EMDKManager manager = new EMDKManager();
        manager.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(manager));
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "");
    }

    public Object getInstance(FEATURE_TYPE type) {
        return type == FEATURE_TYPE.PROFILE ? profileManager : versionManager;
    }

    public void release() {
        listener = null;
    }
}
