package com.ralrilin.command.executor;

import android.content.Context;

import com.ralrilin.certificate.command.CertificateOperation;
import com.ralrilin.certificate.manager.CertificateManager;
import com.ralrilin.command.Command;

import app.analytics.core.FailureEvents;

import static app.sync.LoggerKt.logFailureThrowable;

/**
 * Runs a certificate operation built from the command, asynchronously through CertificateManager.
 */
public class PerformCertificateOperation extends AbstractExecuter {
    private static final String TAG = "PerformCertificateOperation";

    public PerformCertificateOperation(Context context) {
        super(context);
    }

    @Override
    protected void executeImpl(Command command, Callback callback) {
        // Only failures are relayed from here: they are logged and forwarded to the callback.
        CertificateManager.getInstance().processAsync(CertificateOperation.fromCommand(command), new CertificateManager.Callback() {
            @Override
            public void onFailure(Throwable throwable) {
                logFailureThrowable("onFailure - " + throwable.getMessage(), throwable, FailureEvents.commandFailure(TAG, "COMMAND", "Certificate Operation"));
                callback.onFailure(throwable);
            }
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
