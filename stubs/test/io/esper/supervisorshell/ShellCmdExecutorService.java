package io.esper.supervisorshell;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.function.Function;

/**
 * Test-time stand-in for the supervisor shell companion app's command service (the shell-uid app is
 * not installed under Robolectric). It answers the ShellCommandInterface binder calls the agent makes:
 * getStatus, and executeCommand, whose command, time-out and cancel token it keeps; a command's output
 * comes from {@link #answer} ("Success" unless a test sets it).
 */
public class ShellCmdExecutorService extends Service {
    private static final String DESCRIPTOR = "io.esper.supervisorshell.ShellCommandInterface";

    public String status = "ready";
    public Function<String, String> answer = command -> "Success";
    public String command;
    public long timeout;
    public String cancelToken;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            String result;
            if (code == FIRST_CALL_TRANSACTION) {
                result = status;
            } else if (code == FIRST_CALL_TRANSACTION + 1) {
                command = data.readString();
                timeout = data.readLong();
                cancelToken = data.readString();
                result = answer.apply(command);
            } else {
                return false;
            }
            reply.writeNoException();
            reply.writeString(result);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
