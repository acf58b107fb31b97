package telemetry.input;

import android.hardware.input.InputManager;
import android.util.SparseArray;
import android.view.InputDevice;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InputCollectorTest {
    @Test
    public void deviceGoneAfterTheIdListIsSkipped() throws Exception {
        // an id still listed whose device can no longer be looked up
        RuntimeEnvironment.getApplication().getSystemService(InputManager.class).getInputDeviceIds();
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.hardware.input.InputManagerGlobal"), "getInstance");
        SparseArray<InputDevice> devices = ReflectionHelpers.getField(global, "mInputDevices");
        devices.put(99, null);

        // collectors run off the main thread; an exception in the flush fails the get
        Executors.newSingleThreadExecutor().submit(() -> new InputCollector().flush(RuntimeEnvironment.getApplication())).get();
    }
}
