/*
 * Combines the stub's transaction dispatch with the service interface, and sets TRANSACTION_FLAGS
 * to 0.
 */
package play.appupdate;

public abstract class AppUpdateServiceBase extends AppUpdateServiceStub implements AppUpdateService {
  public static final int TRANSACTION_FLAGS;

  static {
    TRANSACTION_FLAGS = 0;
  }
}
