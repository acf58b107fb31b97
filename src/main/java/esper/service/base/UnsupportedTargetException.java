/*
 * Thrown when a manager's binder is null. Its message adds the target property and major version,
 * both read at class load.
 */
package esper.service.base;

public class UnsupportedTargetException extends ServiceException {

  private static final String targetName = SystemPropertiesHelper.getOrDefault("ro.eea.target", "");

  public UnsupportedTargetException() {
    super("unsupported on target " + targetName + "(" + VersionCheck.systemVersionMajor + ")");
  }
}
