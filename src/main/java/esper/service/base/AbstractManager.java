/*
 * Base for service managers. Each subclass constructor looks up a named binder once and converts
 * it to the service interface, and a static map keeps one manager per subclass. Calls go through
 * perform or call into invokeService, so a missing binder or any thrown error reaches the caller
 * as a ServiceException, thrown unchecked via SneakyThrows.
 */
package esper.service.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

// Basic manager APIs
public class AbstractManager<Service extends IInterface> {

  /**
   * Keyed by concrete manager class. All access is synchronized on the map itself, because HashMap
   * has no locking of its own.
   */
  private static final Map<Class<? extends AbstractManager<?>>, AbstractManager<?>> managers = new HashMap<>();

  private final Service service;

  protected AbstractManager(ServiceName binderName, BinderConverter<Service> converter) {
    // Resolved only once. If the lookup failed this stays null, and every later perform or call
    // throws UnsupportedTargetException.
    this.service = fetchService(binderName, converter);
  }

  protected static <Manager extends AbstractManager<?>> Manager getInstance(
      Class<Manager> managerClass, ManagerProvider<Manager> defaultProvider) {
    // The args array is discarded, because the provider takes no arguments.
    return getOrCreate(managerClass, (args) -> defaultProvider.provide());
  }

  protected static <Manager extends AbstractManager<?>> Manager getOrCreate(
      Class<Manager> managerClass, ManagerFactory<Manager> managerFactory, Object... args) {
    // Holding the lock across create means concurrent first calls build a manager, including its
    // binder lookup, only once per class. If create throws, nothing is stored and the next call
    // tries again.
    synchronized (managers) {
      if (managers.containsKey(managerClass)) {
        @SuppressWarnings("unchecked")
        Manager extantManager = (Manager) managers.get(managerClass);
        return extantManager;
      } else {
        Manager manager = managerFactory.create(args);
        managers.put(managerClass, manager);
        return manager;
      }
    }
  }

  protected static <Interface> Interface fetchService(
      ServiceName binderName, BinderConverter<Interface> converter) {
    // A null binder is logged and becomes a null service rather than an exception, which defers
    // the failure to the first call.
    IBinder binder = ServiceManagerHelper.getService(binderName.binderName);
    if (binder == null) {
      Log.wtf("AbstractManager",
          "Unable to get " + binderName.name() + ". The service either crashed, was not started, or the interface has been called too early in SystemServer init.");
      return null;
    } else {
      return converter.convert(binder);
    }
  }

  // Runs the call on the service; a missing service or any failure is thrown as a ServiceException
  @SneakyThrows
  private static <Interface extends IInterface, ReturnType> ReturnType invokeService(
      ServiceCall<Interface, ReturnType> serviceCall, Interface service) {
    try {
      if (service == null) {
        throw new UnsupportedTargetException();
      } else {
        return serviceCall.call(service);
      }
    } catch (ServiceException ex) {
      // Passed through unchanged so version and target errors are not wrapped twice. Any other
      // Throwable, including RemoteException, becomes the cause of a new ServiceException.
      throw ex;
    } catch (Throwable throwable) {
      throw new ServiceException(throwable);
    }
  }

  // Same as above but with no return type
  protected void perform(ServiceAction<Service> serviceAction) {

    invokeService((Service service) -> {
      serviceAction.run(service);
      return null;  // returns 'null' of type Void
    }, this.service);
  }

  protected <ReturnType> ReturnType call(ServiceCall<Service, ReturnType> serviceCall) {
    return invokeService(serviceCall, service);
  }

  @FunctionalInterface
  protected interface ManagerFactory<Manager> {

    Manager create(Object... args);
  }

  @FunctionalInterface
  public interface ServiceAction<P extends IInterface> {

    void run(P p) throws RemoteException;
  }

  @FunctionalInterface
  public interface ManagerProvider<Manager> {

    Manager provide();
  }

  @FunctionalInterface
  public interface ServiceCall<P extends IInterface, ReturnType> {

    ReturnType call(P p) throws RemoteException;
  }

  @FunctionalInterface
  public interface BinderConverter<Interface> {

    Interface convert(IBinder binder);
  }
}
