/*
 * Gates calls on the major system version, parsed once from a property at class load. A
 * non-integer value fails initialization.
 */
package esper.service.base;

import java.util.HashMap;

import lombok.SneakyThrows;

public class VersionCheck {

  public static final int systemVersionMajor = Integer
      .parseInt(SystemPropertiesHelper.get("ro.eea.version.major"));

  private static final HashMap<String, Integer> testCache = new HashMap<>();

  @SneakyThrows
  public static void checkVersion(int majorVersion) {
    // An equal version passes, and a higher requirement throws the checked VersionException
    // unchecked.
    if (majorVersion > systemVersionMajor) {
      throw new VersionException(majorVersion);
    }
  }
}
