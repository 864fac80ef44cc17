/*
 * Holds one shared ServiceLogger, created with a fixed tag and the value 1.
 */
package play.appupdate;

import playlog.ServiceLogger;

public abstract class VerificationUtils {
  public static final ServiceLogger logger = new ServiceLogger("PhoneskyVerificationUtils", 1);
}
