package io.selvarex.commons;

import android.app.Service;

import app.logging2.Logger;

public abstract class BaseService extends Service {
    /**
     * Final so subclasses cannot change teardown order: resources are released first, then logs
     * flushed, so messages from releaseResources come before the flush.
     */
    @Override
    public final void onDestroy() {
        releaseResources();
        Logger.flush();
    }

    protected void releaseResources() {
        // release all the unreleased resources in the extended class

    }

    protected void onServiceStop() {
        // notify or perform needful actions as a service when stopping
    }
}
