package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrilin.command.Command;
import com.ralrilin.command.api.DeviceStateApi;
import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.elrarex.models.device_state.DeviceState;
import com.ralrilin.elrarex.utils.ExecutorUtils;
import com.ralrilin.threading.Dispatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.selvarex.commons.BaseReceiver;

import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.io.IOException;

import static app.sync.LoggerKt.logFailure;

/**
 * Base for command executors. Subclasses supply executeImpl and getTag, and report results to a
 * Callback either directly or later through monitorStatus, when another component answers by
 * broadcast.
 */
public abstract class AbstractExecuter
{
    private static final String TAG = "AbstractExecuter";
    protected final Context context;
    public final static String TRUE_VALUE = Boolean.TRUE.toString();
    public final static String FALSE_VALUE = Boolean.FALSE.toString();

    /**
     * Forwards every Callback event except onSuccess to the wrapped callback. Subclasses must
     * supply onSuccess and can override the others to add work before or after forwarding.
     */
    public abstract static class AbstractDeviceStateCallback implements Callback {

        protected final Callback callback;
        AbstractDeviceStateCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgressChanged(int percentage) {
            callback.onProgressChanged(percentage);
        }

        @Override
        public void onWaitingForReboot() {
            callback.onWaitingForReboot();
        }

        @Override
        public void onSuccessWithReason(String reason) {
            callback.onSuccessWithReason(reason);
        }

        @Override
        public void onProgress(int progress, String reason) {
            callback.onProgress(progress, reason);
        }

        @Override
        public void onFailure(Throwable error) {
            callback.onFailure(error);
        }
    }

    /**
     * Callback for command execution time
     */
    public interface Callback extends Dispatcher
    {
        /**
         * Called when command is successfully executed
         */
        void onSuccess();

        /**
         * Called when command execution fails
         *
         * @param error error which causes failure
         */
        void onFailure(Throwable error);

        /**
         * Called when progress changes
         *
         * @param percentage percentage of progress
         */
        void onProgressChanged(int percentage);

        void onWaitingForReboot();

        void onSuccessWithReason(String reason);

        /**
         * The reason is wrapped in an Exception so implementers only handle the Throwable form. A
         * null reason gives an Exception with a null message.
         */
        default void onFailure(String reason) {
            onFailure(new Exception(reason));
        }

        void onProgress(int progress, String reason);

        /**
         * By default the task runs at once on the calling thread. postFailure and postSuccess go
         * through this method, so an override that changes threads also applies to them.
         */
        @Override
        default void post(Runnable runnable) {
            runnable.run();
        }

        default void postFailure(String errorMessage) {
            post(() -> onFailure(errorMessage));
        }

        default void postSuccess() {
            post(this::onSuccess);
        }
    }

    /**
     * All events are no-ops, so callers override only the ones they need.
     */
    public static class CallbackAdapter implements Callback
    {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(Throwable error) {

        }

        @Override
        public void onProgressChanged(int percentage) {

        }

        @Override
        public void onWaitingForReboot() {

        }

        @Override
        public void onSuccessWithReason(String reason) {

        }

        @Override
        public void onProgress(int progress, String reason) {

        }

    }

    public AbstractExecuter(Context context)
    {
        // Keeps the application context so the executor never holds an Activity or Service alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Executes a command of the corresponding type.
     *  @param command  current command details
     * @param callback Callback for reporting the command state
     */
    protected abstract void executeImpl(Command command, Callback callback);

    protected abstract String getTag();

    protected void beforeExecute(Command command, Callback callback)
    {}

    /**
     * Accepts null so failure messages can still be built when the command itself is missing.
     */
    private String describeCommand(Command command) {
        if (command == null)
            return "Command is null";

        return "Command Id : " + command.getCommandId() + "\n" +
               "command params: " + command.getParams();
    }

    protected String formatMessage(String baseMsg, Command command) {
        return baseMsg + "\n" + describeCommand(command);
    }

    /**
     * This is final, so subclasses cannot add steps around executeImpl.
     */
    public final void execute(Command command, Callback callback)
    {
        executeImpl(command, callback);
    }

    /**
     * Continues a command that was waiting for a reboot.
     */
    public final void resume(Command command, Callback callback)
    {
        resumeAfterRebootImpl(command, callback);
    }

    /**
     * By default the reboot the command waited for completes it.
     */
    protected void resumeAfterRebootImpl(Command command, Callback callback)
    {
        callback.onSuccess();
    }

    /**
     * Listens for status broadcasts whose action is the command id as a string. For example, id 42
     * listens for action "42". The receiver stays registered until onReceiveIntent handles a final
     * success or failure.
     */
    public void monitorStatus(Command command, Callback callback) {

        IntentFilter filter = new IntentFilter(String.valueOf(command.getId()));

        LocalBroadcastManager.getInstance(context).registerReceiver(new BaseReceiver(context) {
            @Override
            public void onPreReceive(Context context, Intent intent) {
                // Handling moves to ExecutorUtils.runDefault instead of running on the thread that
                // delivered the broadcast.
                ExecutorUtils.runDefault(() -> {
                    onReceiveIntent(intent, command, callback, this);
                });
            }
        }, filter);

    }

    public void onReceiveIntent(Intent intent, Command command, AbstractExecuter.Callback callback, BaseReceiver receiver) {
        Logger.debug(TAG, "onReceiveIntent: " + intent);
        // The action match alone is not enough: the "id" extra must also equal the command id. An
        // intent with no "id" extra reads as -1.
        long id = intent.getLongExtra("id", -1);
        if ( id != command.getId() ) {
            Logger.debug(TAG, "onReceiveIntent: ignoring, id mismatch");
            return;
        }

        // Order matters here. waitingForReboot is checked before inProgress, and both return
        // without unregistering, so later status broadcasts still arrive.
        if (intent.getBooleanExtra("waitingForReboot", false)) {
            callback.onWaitingForReboot();
            return;
        }

        if (intent.getBooleanExtra("inProgress", false)) {
            String status = intent.getStringExtra("reason");
            int progress = intent.getIntExtra("progress", 0);
            callback.onProgress(progress, status);
            return;
        }

        // A missing "success" extra counts as failure. On success, a null reason reports plain
        // onSuccess instead of onSuccessWithReason.
        boolean success = intent.getBooleanExtra("success", false);
        String status = intent.getStringExtra("reason");
        if (success) {
            if (status != null)
                callback.onSuccessWithReason(status);
            else
                callback.onSuccess();

        } else {
            logFailure(formatMessage("monitorStatus :: onReceiveIntent - " + status, command), FailureEvents.commandFailure("AbstractExecuter",
                    "COMMAND", getTag()));
            callback.onFailure(status);
        }

        // Only final outcomes reach this point. After it, this receiver delivers no more updates
        // for the command.
        receiver.unregisterLocal();
    }

    public final void run(Command command, Callback callback) {
        beforeExecute(command, callback);
        executeImpl(command, callback);
    }

    /**
     * The command is reported as a success in every case. A refused or failed device-state upload
     * only changes the reason text that is passed along.
     */
    protected void updateDeviceStateAndNotifyCommandSuccess(DeviceState deviceState, Callback callback) {
        String baseUrl = CommandUtils.getDpcInterface().getBaseUrl();
        String deviceId = CommandUtils.getDpcInterface().getDeviceId();

        try {
            if (DeviceStateApi.FACTORY.create(baseUrl).postDeviceState(deviceId, deviceState).execute().isSuccessful()) {
                Logger.debug(TAG, "updateDeviceStateAndNotifyCommandSuccess: DeviceState updated successfully! Sending success callback...");
                callback.onSuccess();
            } else {
                Logger.debug(TAG, "updateDeviceStateAndNotifyCommandSuccess: DeviceState update failed! Sending success callback...");
                callback.onSuccessWithReason("Console data update was unsuccessful and may display inaccurate settings for up to 15 minutes.");
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "updateDeviceStateAndNotifyCommandSuccess: Error: Exception occurred while updating DeviceState.", e);
            callback.onSuccessWithReason("Console data update was unsuccessful due to network issues");
        }
    }
}
