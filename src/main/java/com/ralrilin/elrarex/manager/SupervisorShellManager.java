package com.ralrilin.elrarex.manager;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import app.logging2.Logger;
import app.shellcommand.ShellCommand;
import app.supervisor.bridge.ShellPackage;

import io.selvarex.commons.CommonsUtils;

/**
 * Binds to the supervisor shell's command service. Interface and binder are static, so a later
 * connect() reuses a live connection instead of binding again.
 */
public class SupervisorShellManager implements ServiceConnection {

    private static final String TAG = "SupervisorShellManager";

    /**
     * Only the application context is kept (see constructor), so the static instance does not hold
     * an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static SupervisorShellManager instance;
    private static ShellCommand shellInterface;

    private ShellConnectionListener listener;
    private Context context;

    private static IBinder shellBinder;

    private SupervisorShellManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public interface ShellConnectionListener {
        void onShellConnected(ShellCommand shell);
    }

    /**
     * Only the first caller's context is used; later ctx arguments are ignored.
     */
    public static SupervisorShellManager getInstance(Context ctx) {

        if (instance == null) {
            synchronized (SupervisorShellManager.class) {
                if (instance == null)
                    instance = new SupervisorShellManager(ctx);
            }
        }

        return instance;
    }

    /**
     * Both capability checks return false unless the shell is installed under the shell uid. After
     * that they depend only on the package metadata value.
     */
    public static boolean isAppDowngradeSupported(Context context) {
        if(isSupervisorShellUnprivileged(context))
            return false;

        return CommonsUtils.getMetaDataInt(context, ShellPackage.getShellPackageName(), "app_downgrade_supported") != -3;
    }

    public static boolean isBugreportSupported(Context context) {
        if(isSupervisorShellUnprivileged(context))
            return false;

        return CommonsUtils.getMetaDataInt(context, ShellPackage.getShellPackageName(), "bugreport_supported") != -3;
    }

    /**
     * Treats a missing binder, a dead one, or one that fails to answer a ping as unusable.
     */
    private boolean isBinderDead() {
        return shellBinder == null || !shellBinder.isBinderAlive()
                || !shellBinder.pingBinder();
    }

    private static boolean isSupervisorShellInstalled(Context context) {
        return ShellPackage.checker.isInstalled(context, ShellPackage.getShellPackageName());
    }

    /**
     * Returns false only when the shell package is installed and its uid is 2000. A missing
     * package, a failed lookup or any other uid counts as unusable.
     */
    private static boolean isSupervisorShellUnprivileged(Context context) {
        if (!isSupervisorShellInstalled(context)) {
            Logger.error(TAG, "supervisorShellNotEquipped: supervisorShell does not exists!");
            return true;
        }

        final PackageManager pm = context.getPackageManager();
        boolean result;
        try {
            final ApplicationInfo info = pm.getApplicationInfo(ShellPackage.getShellPackageName(), 0);
            // check if the supervisor shell is running with the shell uid
            result =  info.uid == 2000;
            if (!result) {
                Logger.error(TAG, "SupervisorShell has privileges: " + result);
            }
        } catch (final PackageManager.NameNotFoundException ex) {
            Logger.errorWithThrowable(TAG, "supervisorEquipped: supervisor package not found, something went wrong?", ex);
            return true;
        }
        return !result;
    }


    /***
     * Get the SupervisorShell ShellCmdExecutorService via an Intent
     * @param shellConnectionListener ShellConnectionListener - called when the supervisorShell execution service connects
     */
    public boolean connect(ShellConnectionListener shellConnectionListener) {

        if (isSupervisorShellUnprivileged(context)) {
            Logger.error(TAG, "supervisorShell does not have sufficient privileges to function.");
            return false;
        }

        // Replaced on every call. onServiceConnected notifies whichever listener was set last.
        listener = shellConnectionListener;

        // The cached interface is reused only while its binder still answers; otherwise a new bind
        // follows.
        if (shellInterface != null && !isBinderDead()) {
            listener.onShellConnected(shellInterface);
            return true;
        }

        Intent shellExecIntent = new Intent();
        shellExecIntent.setComponent(new ComponentName(ShellPackage.getShellPackageName(),
                "io.esper.supervisorshell.ShellCmdExecutorService"));


        // Returns whether the bind request was accepted. The listener is called later, from
        // onServiceConnected.
        return context.bindService(shellExecIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Stored statically so isBinderDead() and later connect() calls can check and reuse it.
        shellBinder = iBinder;
        //Asks ShellCommand for an interface
        shellInterface = ShellCommand.Stub.asInterface(shellBinder);
        if (null != shellInterface) {
            listener.onShellConnected(shellInterface);
        }
        else {
            Logger.error(TAG, "onServiceConnected: received a null binder");
            // The listener is still invoked, with null, so listeners must handle a null shell.
            listener.onShellConnected(null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.error(TAG, "onServiceDisconnected: supervisorShell service disconnected.");
        // Clearing both makes the next connect() rebind rather than reuse a stale interface.
        shellInterface = null;
        shellBinder = null;
    }
}
