/*
 * Memoizing wrapper around another Provider. get calls the delegate at most once under the lock
 * and caches the result, including null, in place of the UNINITIALIZED sentinel. After that the
 * delegate reference is dropped.
 */
package play.appupdate;

public final class ScopedProvider implements Provider {
  public static final Object UNINITIALIZED = new Object();
  
  public volatile Object value;
  
  public volatile Provider delegate;
  
  public static Provider of(Provider delegate) {
    // Wrapping a ScopedProvider again would add nothing, so it is returned unchanged.
    if (delegate instanceof ScopedProvider)
      return delegate;
    ScopedProvider provider = new ScopedProvider();
    provider.value = UNINITIALIZED;
    provider.delegate = delegate;
    return provider;
  }
  
  @Override
  public final Object get() {
    // This fast path reads the volatile field without locking once a value is cached.
    Object result = this.value;
    if (result == UNINITIALIZED)
      synchronized (this) {
        result = this.value;
        if (result == UNINITIALIZED) {
          result = this.delegate.get();
          // The field is re-read because a re-entrant get inside the delegate may already have
          // stored a value; the same object is accepted, and a different one throws.
          Object currentValue = this.value;
          if (currentValue != UNINITIALIZED && currentValue != result)
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentValue + " & " + result + ". This is likely due to a circular dependency."); 
          this.value = result;
          // Dropped only after the value is stored, so the delegate can be garbage-collected and
          // is never called again.
          this.delegate = null;
        } 
      }  
    return result;
  }
}
