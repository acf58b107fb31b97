/*
 * Looks up system binders through the hidden ServiceManager.getService, which is resolved by
 * reflection once at class load. If that method cannot be found, class initialization fails.
 */
package esper.service.base;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class ServiceManagerHelper {

  private static final Method getServiceMethod;

  static {
    try {
      Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
      getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
    } catch (ReflectiveOperationException e) {
      Log.e("ServiceManager", "static initializer", e);
      throw new RuntimeException(e);
    }
  }

  public static IBinder getService(String serviceName) {
    try {
      // Any failure is logged and reported as null, the same result the caller sees for an
      // unregistered name.
      return (IBinder) getServiceMethod.invoke(null, serviceName);
    } catch (Throwable e) {
      Log.e("ServiceManager", "getService", e);
      return null;
    }
  }
}
