/*
 * Supplies an object on demand through get().
 */
package play.appupdate;

public interface Provider {
  Object get();
}
