/*
 * Dispatches a certificate operation, through a shared singleton, to a manager subclass chosen at
 * run time from the operation's usage type; failures of any kind are logged and reported to the
 * caller's Callback.
 */
package com.ralrilin.certificate.manager;

import com.ralrilin.certificate.command.CertificateOperation;
import com.ralrilin.elrarex.utils.ExecutorUtils;

import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

public class CertificateManager {
    private static CertificateManager instance;
    private static final Object instanceLock = new Object();

    CertificateManager() {
    }

    public static synchronized CertificateManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CertificateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the class name from the package prefix plus the PascalCase form of the usage type's
     * enum name, requires it to extend CertificateManager, creates it through its no-argument
     * constructor and hands it the same operation and callback.
     */
    void process(CertificateOperation operation, Callback callback) {
        try {
            // The concrete manager is looked up by the command's type name
            Class<? extends CertificateManager> managerClass = Class.forName("com.ralrilin.certificate.manager." + CommonsUtils.toPascalCase(operation.getUsageType().name()))
                    .asSubclass(CertificateManager.class);
            CertificateManager certificateManager = managerClass.newInstance();
            certificateManager.process(operation, callback);
        } catch (Throwable t) {
            // Catching Throwable means a missing class, a class of the wrong type, a failed
            // constructor or an error inside the subclass all end here and reach
            // callback.onFailure.
            LoggerKt.logFailureThrowable("process: " + t.getMessage(), t, FailureEvents.handledRuntimeExceptionFailure("CertificateManager", "Utility", "Certificate Manager"));
            callback.onFailure(t);
        }
    }

    public void processAsync(final CertificateOperation operation, Callback callback) {
        ExecutorUtils.runDefault(() -> getInstance().process(operation, callback));
    }

    public interface Callback {
        void onFailure(Throwable t);
    }
}
