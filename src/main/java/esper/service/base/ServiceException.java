package esper.service.base;

/**
 * Base class for errors raised when calling a system service. This is a checked exception.
 */
public class ServiceException extends Exception {

  public ServiceException(String msg) {
    super(msg);
  }

  /**
   * Wraps any other failure raised during a service call.
   */
  public ServiceException(Throwable cause) {
    super(cause);
  }
}
