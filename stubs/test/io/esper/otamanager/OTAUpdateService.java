package io.esper.otamanager;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the OTA manager companion app's OTAUpdateService, which DeploySystemOtaService
 * binds over Messenger. Applying an update needs a device, so an apply request is answered as the
 * device would: the update waits for the reboot. A status check after the reboot compares the
 * requested target version with this build's display id.
 */
public class OTAUpdateService {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Message reply;
            if (msg.what == 1) {
                reply = Message.obtain(null, 4);
            } else if (msg.what == 3) {
                String target = msg.getData().getString("targetVersionNumber", "");
                boolean updated = target.equals(Build.DISPLAY);
                reply = Message.obtain(null, updated ? 2 : 3);
                Bundle data = new Bundle();
                data.putString("reason", updated ? "Updated to " + target : "Build is " + Build.DISPLAY + ", not " + target);
                reply.setData(data);
            } else {
                return;
            }
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException ignored) {
                // the caller is gone
            }
        }
    });

    public android.os.IBinder getBinder() {
        return messenger.getBinder();
    }
}
