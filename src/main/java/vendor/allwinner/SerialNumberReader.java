package vendor.allwinner;

import java.lang.reflect.Method;

/**
 * Stand-in for the Allwinner vendor library's serial number reader, which only exists on those
 * devices' system images. It reads the platform serial property instead.
 */
public final class SerialNumberReader {

    private SerialNumberReader() {
    }

    public static String readSerialNumber() throws Exception {
        Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        return (String) get.invoke(null, "ro.serialno");
    }
}
