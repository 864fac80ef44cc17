/*
 * Holds one static int constant, which is assigned in a static initializer.
 */
package play.appupdate;

/**
 * DEFAULT_FLAGS is always 0.
 */
public abstract class BinderFlags {
  public static final int DEFAULT_FLAGS;
  
  static {
    DEFAULT_FLAGS = 0;
    BinderFlags.class.getClassLoader();
  }
}
