/*
 * Provider that calls its delegate at most once and caches the result, using double-checked
 * locking over volatile fields.
 */
package unnamed;

public final class LazySingleton implements Provider {
    public volatile Provider delegate;
    public volatile Object value = UNINITIALIZED;

    public static final Object UNINITIALIZED = new Object();

    public LazySingleton(Provider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object get() {
        Object cached = this.value;
        Object uninitialized = UNINITIALIZED;
        // Fast path without locking once a value is stored. A null result is cached too, because
        // only the sentinel counts as unset.
        if (cached != uninitialized) {
            return cached;
        }
        Object result;
        synchronized (this) {
            result = this.value;
            if (result == uninitialized) {
                result = this.delegate.get();
                this.value = result;
                // Dropping the delegate lets it be garbage-collected; it is not read again because
                // value no longer holds the sentinel.
                this.delegate = null;
            }
            return result;
        }
    }
}
