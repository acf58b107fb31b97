/*
 * Stores incoming device commands locally, then runs each one through an executor class loaded by
 * name, while capping how many run at once. `submit` and `processPending` do their work on a
 * single worker thread and hand each command to the dispatcher with a callback into
 * `processCapped`. `processCapped` either parks the command in `pendingQueue` when the cap is
 * reached or starts it through `processCommand`, which records its id in `processingIds`. Executor
 * callbacks report status through `StatusUpdaterCompat`. On success or failure they call
 * `removeFromProcessing`, which frees the slot and starts the next queued command. The monitor of
 * `processingIds` guards both that list and the queue.
 */
package com.ralrilin.command;

import static com.ralrilin.command.Command.State.Acknowledged;
import static com.ralrilin.command.Command.State.Failure;
import static com.ralrilin.command.Command.State.InProgress;
import static com.ralrilin.command.Command.State.Success;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrilin.command.control.CommandUtils;
import com.ralrilin.command.control.DpcInterface;
import com.ralrilin.command.dispatch.CommandDispatcher;
import com.ralrilin.command.dispatch.CommandHandler;
import com.ralrilin.command.executor.AbstractExecuter;
import com.ralrilin.command.executor.CaptureScreenshot;
import com.ralrilin.command.executor.InitiateOffer;
import com.ralrilin.command.executor.ReProvision;
import com.ralrilin.elrarex.utils.ExtensionsKt;

import io.esper.analytics.models.FailureBuilder;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.executor.tagged.factory.ExecutorFactories;
import app.executor.tagged.factory.NamedThreadFactory;
import app.logging2.Logger;
import remoteconfig.RemoteManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;

public class CommandProcessor {

    private static final String TAG = "CommandProcessor";

    private final Context context;

    /**
     * Fallback cap on concurrently processing commands, read once at construction. `processCapped`
     * uses it only when remote config has no value.
     */
    private final int defaultMaxCommands;

    /**
     * The constructor stores only the application context, so this static singleton never holds
     * the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static CommandProcessor instance;

    /**
     * A single worker runs the `submit` and `processPending` tasks one at a time, in the order
     * they were submitted.
     */
    private final ExecutorService executor =
            ExecutorFactories.INSTANCE.newSingleWorkerPool(new NamedThreadFactory("command-processor-executor"));

    private final CommandDispatcher dispatcher = CommandHandler.INSTANCE;

    /**
     * Guards the exists-check and insert in `submit`, so the same server `commandId` cannot be
     * inserted twice by overlapping tasks.
     */
    private final Object lock = new Object();

    /**
     * Local ids of commands started and not yet finished. Its size is compared with the cap, and
     * its monitor also guards `pendingQueue`.
     */
    private final ArrayList<Long> processingIds = new ArrayList<>();

    /**
     * Commands held back because the cap was reached, drained in FIFO order by `processQueue`.
     */
    private final Queue<Command> pendingQueue = new LinkedList<>();

    private CommandProcessor(Context context) {
        this.context = context.getApplicationContext();
        this.defaultMaxCommands = CommandUtils.getMaxCommandQueueSize(this.context);
    }

    public static void broadcastProgress(Context context, long id, int progress) {
        broadcastProgress(context, id, progress, null);
    }

    /**
     * The intent action is the decimal command id, so only receivers registered for that id hear
     * the update. For example, id 42 is broadcast under action "42", with `inProgress` always
     * true.
     */
    public static void broadcastProgress(Context context, long id, int progress, String message) {
        Intent localIntent = new Intent(String.valueOf(id));
        localIntent.putExtra("id", id);
        localIntent.putExtra("inProgress", true);
        localIntent.putExtra("progress", progress);
        localIntent.putExtra("reason", message);

        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    /**
     * Puts an underscore before every uppercase character after the first, then uppercases the
     * whole result. For example, "CaptureScreenshot" becomes "CAPTURE_SCREENSHOT". An empty string
     * throws at `charAt(0)`.
     */
    public static String toSnakeCase(String str) {
        StringBuilder output = new StringBuilder();
        output.append(str.charAt(0));
        for (int i = 1; i < str.length(); i++) {
            char currentChar = str.charAt(i);
            if (Character.isUpperCase(currentChar)) {
                output.append("_");
            }
            output.append(currentChar);
        }
        return ExtensionsKt.toUpperCaseWithEnglishLocale(output.toString());
    }

    public static String[] toSnakeCase(String[] array) {
        String[] output = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            output[i] = toSnakeCase(array[i]);
        }
        return output;
    }

    /**
     * Lowercases the name, splits it on underscores and capitalises each token. For example,
     * "capture_screenshot" becomes "CaptureScreenshot". An empty token, as from a leading or
     * doubled underscore, throws at `charAt(0)`.
     */
    public static String toPascalCase(String commandName) {
        String[] tokens = ExtensionsKt.toLowerCaseWithEnglishLocale(commandName).split("_");
        StringBuilder stringBuilder = new StringBuilder(commandName.length());
        for (String t : tokens) {
            stringBuilder.append(Character.toUpperCase(t.charAt(0)));
            stringBuilder.append(t.substring(1));
        }
        return stringBuilder.toString();
    }

    /**
     * Creates the instance lazily on first call, and later calls ignore the passed context.
     */
    public static CommandProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new CommandProcessor(context);
        }
        return instance;
    }

    /**
     * The cap is re-read from remote config on every call, so changes apply to the next command.
     * With a limit of 3 and three ids processing, a fourth command is queued rather than started.
     */
    private void processCapped(Command command, boolean isBoot) {
        int maxCommandsLimit = RemoteManager.getInstance(context).getInt(
                "esper.dpc.commandsMaxCurrentlyProcessing", defaultMaxCommands);
        synchronized (processingIds) {
            if (processingIds.size() >= maxCommandsLimit) {
                Logger.debug(TAG, "processCommandsCapped: Number of Commands above threshold: "
                        + maxCommandsLimit + ", adding to command queue: " + command);
                pendingQueue.add(command);
                return;
            }
        }
        Logger.debug(TAG, "processCommandsCapped: Number of Commands below threshold: "
                + maxCommandsLimit + ", processing command: " + command);
        // Called after the monitor is released. `processCommand` re-checks duplicates itself, so a
        // race here cannot start a command twice.
        processCommand(command, isBoot);
    }

    /**
     * Runs with the `processingIds` monitor already held by `removeFromProcessing`. It pops
     * entries until it finds one that is not already running and still exists in the local store,
     * and starts only that one. Skipped entries are dropped from the queue.
     */
    private void processQueue(boolean isBoot) {
        while (!pendingQueue.isEmpty()) {
            Logger.debug(TAG, "processQueuedCommands: Removing and processing from queue, command: "
                    + pendingQueue.peek());
            Command command = pendingQueue.remove();
            if (processingIds.contains(command.getId())
                    || CommandUtils.getDpcInterface().getCommandById(command.getId()) == null) {
                continue;
            }
            processCommand(command, isBoot);
            return;
        }
    }

    private boolean isExecuteOnWifi(Command command) {
        return command.getParams() != null
                && "1".equals(command.getParams().get("executeOnWifi"));
    }

    /**
     * Maps executor events onto status updates. Only the success and failure callbacks free the
     * processing slot. Progress updates and waiting for a reboot keep the id in `processingIds`.
     */
    void execute(final Command command, boolean isBoot) {
        Logger.debug(TAG, "execute: " + command);
        runExecutor(command, isBoot, new AbstractExecuter.Callback() {
            @Override
            public void onProgressChanged(int progress) {
                Logger.debug(TAG, "onProgress: " + command + ", " + progress);
                StatusUpdaterCompat.updateProgress(command, InProgress, progress);
            }

            @Override
            public void onWaitingForReboot() {
                Logger.debug(TAG, "onWaitingForReboot: " + command);
                // Persisting the resume flag lets a later boot-time `processPending(true)` call
                // `resume` instead of `execute` for this command.
                command.setResumeAfterReboot(true);
                CommandUtils.getDpcInterface().updateCommand(command);
            }

            @Override
            public void onProgress(int progress, String message) {
                Logger.debug(TAG, "onProgress: " + command + ", " + progress + ", " + message);
                StatusUpdaterCompat.updateMessageProgress(command, InProgress, message, progress);
            }

            @Override
            public void onSuccess() {
                Logger.debug(TAG, "onSuccess: " + command);
                StatusUpdaterCompat.updateState(command, Success);
                removeFromProcessing(command, isBoot);
            }

            @Override
            public void onSuccessWithReason(String result) {
                Logger.debug(TAG, "onSuccess: " + command);
                StatusUpdaterCompat.updateMessage(command, Success, result);
                removeFromProcessing(command, isBoot);
            }

            @Override
            public void onFailure(Throwable t) {
                Logger.errorWithThrowable(TAG, "onFailure: " + command, t);
                StatusUpdaterCompat.updateMessage(command, Failure, t.getMessage());
                removeFromProcessing(command, isBoot);
            }
        });
    }

    /**
     * Loads the executor by name, e.g. "capture_screenshot" resolves to
     * com.ralrilin.command.executor.CaptureScreenshot. That class must have a public constructor
     * taking a Context.
     */
    public void runExecutor(final Command command, boolean isBoot, AbstractExecuter.Callback callback) {
        String tag = "execute: " + command;
        try {
            String commandName = CommandProcessor.toPascalCase(command.getName());
            Logger.debug(TAG, tag + ": loading executor with name = " + commandName);
            String executerClassName = "com.ralrilin.command.executor." + commandName;
            Class<? extends AbstractExecuter> clazz =
                    Class.forName(executerClassName).asSubclass(AbstractExecuter.class);
            Logger.debug(TAG, tag + ": searching executor constructor");
            Constructor<? extends AbstractExecuter> constructor = clazz
                    .getConstructor(Context.class);
            Logger.debug(TAG, tag + ": constructing executor");
            AbstractExecuter executer = constructor.newInstance(context);
            // A command flagged for resume is resumed only when processing was started at boot.
            // Otherwise neither executor method is called here.
            if (command.isOkToResumeAfterReboot()) {
                if (isBoot) {
                    Logger.debug(TAG, tag + ": invoking resumeAfterReboot");
                    executer.resume(command, callback);
                } else {
                    Logger.debug(TAG, tag + ": not invoking resumeAfterReboot as reason is not boot");
                }
            } else {
                Logger.debug(TAG, tag + ": invoking executor");
                executer.execute(command, callback);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException | RuntimeException e) {
            final FailureBuilder extras = FailureEvents.networkCallExecutionFailure(TAG,
                    "COMMAND",
                    command.getName());
            LoggerKt.logFailureThrowable(tag + " :: failed", e, extras);
            callback.onFailure("Unsupported command");
        }
    }

    /**
     * Under the monitor, it returns early if the id is already processing or the command is gone
     * from the local store. Otherwise it claims a slot by adding the id.
     */
    void processCommand(final Command command, boolean isBoot) {

        String tag = "process: " + command;

        synchronized (processingIds) {
            long id = command.getId();

            if (processingIds.contains(id)) {
                Logger.debug(TAG, tag + ": already being processed");
                return;
            }

            boolean isPurged = CommandUtils.getDpcInterface().getCommandById(id) == null;

            if (isPurged) {
                Logger.debug(TAG, tag + ": command either already reached a "
                        + "terminal state or simply got purged due to some reason");
                return;
            }
            processingIds.add(id);

        }

        // The state processor runs outside the monitor, so other threads can still enter
        // `removeFromProcessing` or `processCapped` while it works.
        new CommandStateProcessor(command, isBoot).process(context);
    }

    public void processPending() {

        processPending(false);
    }

    /**
     * On the worker thread, it excludes the screenshot and offer commands by their snake-case
     * names ("CAPTURE_SCREENSHOT", "INITIATE_OFFER"). It then sets the pending-command cap from
     * remote config (default 10) and dispatches each pending command except "test_command".
     */
    @SuppressWarnings("WeakerAccess")
    public void processPending(boolean isBoot) {
        Logger.debug(TAG, "processPending");
        executor.submit(() -> {
            DpcInterface dpc = CommandUtils.getDpcInterface();

            dpc.excludeCommands(
                    CommandProcessor.toSnakeCase(
                        new String[] {
                            CaptureScreenshot.class.getSimpleName(),
                            InitiateOffer.class.getSimpleName()
                        }
                    )
            );

            dpc.setPendingCap(RemoteManager.getInstance(context).getInt(
                    "esper.dpc.pendingCommandsCap", 10));
            List<Command> pendingCommands = dpc.getPendingCommands();

            for (Command command : pendingCommands) {
                // test commands are skipped
                if ("test_command".equals(command.getName())) {
                    continue;
                }
                Logger.debug(TAG, "processPending: " + command);
                dispatcher.dispatch(
                        context,
                        command,
                        () -> processCapped(command, isBoot)
                );
            }
        });
    }

    /**
     * `Long.valueOf` forces `ArrayList.remove(Object)`. A bare long argument would select
     * `remove(int index)` and remove by position instead. The next queued command is then started
     * while the monitor is still held.
     */
    public void removeFromProcessing(Command command, boolean isBoot) {
        synchronized (processingIds) {
            Logger.debug(TAG, "removeFromProcessing: " + command);
            processingIds.remove(Long.valueOf(command.getId()));
            processQueue(isBoot);
        }
    }

    /**
     * Matches case-insensitively on the name containing "reprovision". A null command or any other
     * name does nothing. A match is dispatched as a non-boot run.
     */
    public void restartReprovisioning(Command command) {
        if ((command != null && ExtensionsKt.toLowerCaseWithEnglishLocale(command.getName())
                .contains(ExtensionsKt.toLowerCaseWithEnglishLocale(ReProvision.class.getSimpleName())))) {
            Logger.debug(TAG, "restartReprovisioing: " + command);
            dispatcher.dispatch(
                    context,
                    command,
                    () -> processCapped(command, false)
            );
        }
    }

    /**
     * When telemetry is disabled, the command is dropped without being stored or reported.
     */
    public void submit(final Command command) {
        Logger.debug(TAG, "submit: " + command);
        if (!PrefsHelper.isTelemetryEnabled()) {
            Logger.debug(TAG, "submit: " + command + " cannot be processed. Reprovisioning initiated.");
            return;
        }
        executor.submit(() -> {
            Logger.debug(TAG, "waiting for lock for command: " + command);
            synchronized (lock) {
                Logger.debug(TAG, "lock acquired for command: " + command);
                // The duplicate check uses the server-side `commandId`, while `insertCommand`
                // returns the local row id that `getId` and `processingIds` use later.
                if (CommandUtils.getDpcInterface().existsByCommandId(command.getCommandId())) {
                    Logger.debug(TAG, "submit: " + command + " already exists");
                    return;
                }
                command.setId(CommandUtils.getDpcInterface().insertCommand(command));
            // A wifi-only command received without wifi is stored, marked Acknowledged, then
            // reported as Failure. It is never dispatched.
            if(isExecuteOnWifi(command) && !CommonsUtils.isWifiConnected(context)) {
                    Logger.debug(TAG, "submit: Returning, Command should be processed only on wifi");
                    StatusUpdaterCompat.updateState(command, Acknowledged);
                    StatusUpdaterCompat.updateMessage(command, Failure,
                            "Command blocked, device is not connected to Wifi");
                    return;
                }
            }
            Logger.debug(TAG, "Processing command: " + command);
            // Dispatch happens after the lock is released, so only the check-and-insert is
            // serialised.
            dispatcher.dispatch(context, command, () -> processCapped(command, false));
        });
    }
}
