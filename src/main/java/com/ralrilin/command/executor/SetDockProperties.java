/*
 * Configures a dock overlay from the command parameters: an optional service start or stop, then
 * visibility and blindspot height, width and background, applied through a registered
 * ActionsHandler. The handler lives in a static field set by setActionsHandler, so one handler
 * serves every instance. It must be registered before any command that gets past the service step.
 * Keys are processed in a fixed order and each is optional. A bad number or color is logged and
 * skipped without failing the command.
 */
package com.ralrilin.command.executor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import com.ralrilin.command.Command;
import com.ralrilin.command.control.CommandUtils;

import io.selvarex.commons.CommonsUtils;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;
import java.util.Map;

public class SetDockProperties extends AbstractExecuter {

    private enum DockServiceStatus {
        RUNNING, STOPPED;
    }

    /**
     * The executor only forwards parsed values and show or hide requests to the implementation.
     */
    public interface ActionsHandler {
        void setBlindspotHeight(int height);
        void setBlindspotWidth(int width);
        void setBlindspotBackground(int color);
        void showDock();
        void hideDock();
    }

    /**
     * Null until setActionsHandler is called, and replaced by each later call.
     */
    private static ActionsHandler actionsHandler = null;

    public SetDockProperties(Context context) {
        super(context);
    }

    /**
     * On API 23 and above, check if the app has the overlay permission.
     * If false, request the user to grant it.
     * @return The status of overlay permission
     */
    private boolean hasOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23, so the version check must come first;
        // below that level the permission counts as granted. A grant made in the settings screen
        // does not change this call's answer.
        if(CommonsUtils.getSdkVersion() >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                /*
                 * Request the permission from user and return false.
                 */
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // NEW_TASK is required when starting an activity from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    public static void setActionsHandler(ActionsHandler actionsHandler) {
        SetDockProperties.actionsHandler = actionsHandler;
    }

    private void startDockService() {
        Logger.debug("SetDockProperties", "startDockService");
        CommandUtils.getDpcInterface().setDockServiceEnabled(context, true);
    }

    private void stopDockService() {
        Logger.debug("SetDockProperties", "stopDockService");
        CommandUtils.getDpcInterface().setDockServiceEnabled(context, false);
    }

    @Override
    public void executeImpl(Command command, AbstractExecuter.Callback callback) {
        Logger.debug("SetDockProperties", "executeImpl");
        Map<String, String> params = command.getParams();
        if(command.getParams() == null){
            String err = "Command object params is null";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDockProperties", "COMMAND", "SetDockProperties"));
            callback.onFailure(err);
            return;
        }

        String dockState = params.get("DOCK_SERVICE_STATUS");
        if(dockState != null) {
            Logger.debug("SetDockProperties", "executeImpl: DOCK_SERVICE_STATUS = " + dockState);
            // Compared ignoring case, so "running" starts the service, while "STOPPED", "off" or
            // any other non-null value stops it.
            if (!DockServiceStatus.RUNNING.name().equalsIgnoreCase(dockState)) {
                stopDockService();
                // Returning here skips the handler check and every remaining key, even those that
                // are present.
                callback.onSuccess();
                return;
            } else {
                if (hasOverlayPermission()) {
                    startDockService();
                } else {
                    // Without the permission the service is not started, yet the method goes on to
                    // the remaining keys and can still report success.
                    Logger.debug("SetDockProperties", "executeImpl: no permissions");
                }
            }
        }

        if(actionsHandler == null) {
            String err = "executeImpl: no actions handler registered";
            LoggerKt.logFailure(formatMessage(err,command), FailureEvents.commandFailure("SetDockProperties", "COMMAND", "SetDockProperties"));
            callback.onFailure("no actions handler registered");
            return;
        }

        String isDockEnabled = params.get("DOCK_VISIBILITY");
        // Boolean.parseBoolean makes any value other than "true", in any case, hide the dock.
        if(isDockEnabled != null) {
            Logger.debug("SetDockProperties", "executeImpl: DOCK_VISIBILITY = " + isDockEnabled);
            if (Boolean.parseBoolean(isDockEnabled)) {
                Logger.debug("SetDockProperties", "executeImpl: showing dock");
                SetDockProperties.actionsHandler.showDock();
            } else {
                Logger.debug("SetDockProperties", "executeImpl: hiding dock");
                SetDockProperties.actionsHandler.hideDock();
            }
        }

        String blindspotHeight = params.get("DOCK_BLINDSPOT_HEIGHT");
        if(blindspotHeight != null) {
            Logger.debug("SetDockProperties", "executeImpl: DOCK_BLINDSPOT_HEIGHT = " + blindspotHeight);
            // A value such as "abc" makes Integer.parseInt throw NumberFormatException, which is
            // caught and logged, and the following keys are still applied. The catch also covers
            // RuntimeExceptions thrown by the handler.
            try {
                SetDockProperties.actionsHandler.setBlindspotHeight(Integer.parseInt(blindspotHeight));
            } catch (RuntimeException e) {
                LoggerKt.logFailureThrowable(formatMessage("executeImpl: " + e.getLocalizedMessage(), command), e, FailureEvents.commandFailure("SetDockProperties", "COMMAND", "SetDockProperties"));
            }
        }

        String blindspotWidth = params.get("DOCK_BLINDSPOT_WIDTH");
        if(blindspotWidth != null) {
            Logger.debug("SetDockProperties", "executeImpl: DOCK_BLINDSPOT_WIDTH = " + blindspotWidth);
            try {
                SetDockProperties.actionsHandler.setBlindspotWidth(Integer.parseInt(blindspotWidth));
            } catch (RuntimeException e) {
                LoggerKt.logFailureThrowable(formatMessage("executeImpl: " + e.getLocalizedMessage(), command), e, FailureEvents.commandFailure("SetDockProperties", "COMMAND", "SetDockProperties"));
            }
        }

        String blindspotBackground = params.get("DOCK_BLINDSPOT_BACKGROUND");
        if(blindspotBackground != null) {
            Logger.debug("SetDockProperties", "executeImpl: DOCK_BLINDSPOT_BACKGROUND = " + blindspotBackground);
            try {
                // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000"; a value it
                // cannot parse throws IllegalArgumentException, which is caught here.
                SetDockProperties.actionsHandler.setBlindspotBackground(Color.parseColor(blindspotBackground));
            } catch (RuntimeException e) {
                LoggerKt.logFailureThrowable(formatMessage("executeImpl: " + e.getLocalizedMessage(), command), e, FailureEvents.commandFailure("SetDockProperties", "COMMAND", "SetDockProperties"));
            }
        }

        Logger.debug("SetDockProperties", "executeImpl: done");
        callback.onSuccess();
    }

    @Override
    protected String getTag() {
        return "SetDockProperties";
    }
}
