/*
 * Thrown by VersionCheck, naming the required major version.
 */
package esper.service.base;

public class VersionException extends ServiceException {

  public VersionException(int majorVersion) {
    super("needs system version " + majorVersion + " or later");
  }
}
