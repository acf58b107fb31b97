/*
 * Wraps the navigation bar binder as a process-wide singleton. Each public method first requires
 * system major version 4, then forwards to the binder with a fixed first argument of 4. Failures
 * surface as ServiceException.
 */
package device.sdk.service.navigation;

import android.content.Context;
import android.view.View;

import esper.service.base.AbstractManager;
import esper.service.base.ServiceName;
import esper.service.base.VersionCheck;

public class NavigationBarService extends AbstractManager<NavigationBarManager> {

  public static final int disableHome;
  public static final int disableRecent;
  public static final int disableBack;
  public static final int disableHomeAndRecent;

  static {
    // Reads hidden View flag constants by reflection, and if any field is missing, class
    // initialization fails. The combined flag is the bitwise OR of home and recent.
    try {
      disableHome = View.class.getField("STATUS_BAR_DISABLE_HOME").getInt(null);
      disableRecent = View.class.getField("STATUS_BAR_DISABLE_RECENT").getInt(null);
      disableBack = View.class.getField("STATUS_BAR_DISABLE_BACK").getInt(null);
      disableHomeAndRecent = disableHome | disableRecent;
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  private NavigationBarService() {
    super(ServiceName.ESPER_NAVIGATION_BAR_SERVICE, NavigationBarManager.NavigationBarManagerStub::asInterface);
  }

  static public NavigationBarService getInstance(Context context) {
    // The context is ignored. The first call constructs and caches the instance, and later calls
    // return the cached one.
    return getInstance(NavigationBarService.class, NavigationBarService::new);
  }

  public void setDisabled(int disable) {
    VersionCheck.checkVersion(4);
    perform(n -> n.setDisabled(4, disable));
  }

  public boolean isDisabled(int disable) {
    VersionCheck.checkVersion(4);
    return call(n -> n.isDisabled(4, disable));
  }
}
