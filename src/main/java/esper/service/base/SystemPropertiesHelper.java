/*
 * Reads system properties through the hidden SystemProperties get overloads, both resolved by
 * reflection at class load. A missing class or method fails initialization.
 */
package esper.service.base;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesHelper {

  private static final Method getMethod;
  private static final Method getWithDefaultMethod;

  static {
    try {
      Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
      getMethod = systemPropertiesClass.getMethod("get", String.class);
      getWithDefaultMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
    } catch (ReflectiveOperationException e) {
      Log.e("SystemProperties", "static initializer", e);
      throw new RuntimeException(e);
    }
  }

  public static String get(String key) {
    try {
      // Unlike the service lookup helper, this rethrows failures as RuntimeException instead of
      // swallowing them.
      return (String) getMethod.invoke(null, key);
    } catch (Throwable throwable) {
      throw new RuntimeException(throwable);
    }
  }

  public static String getOrDefault(String key, String defaultValue) {
    try {
      // The two-argument overload returns defaultValue when the property is not set.
      return (String) getWithDefaultMethod.invoke(null, key, defaultValue);
    } catch (Throwable throwable) {
      throw new RuntimeException(throwable);
    }
  }
}
