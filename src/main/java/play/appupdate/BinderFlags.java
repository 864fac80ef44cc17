package play.appupdate;

/**
 * DEFAULT_FLAGS is always 0. The proxy reads it before writing a Bundle.
 */
public abstract class BinderFlags {
  public static final int DEFAULT_FLAGS;
  
  static {
    DEFAULT_FLAGS = 0;
    BinderFlags.class.getClassLoader();
  }
}
