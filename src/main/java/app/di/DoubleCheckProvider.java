/*
 * Wraps a Provider so the delegate runs at most once and every later get returns the cached
 * object, using double-checked locking. of returns an existing wrapper unchanged instead of
 * wrapping it again. After the first successful get the delegate reference is dropped.
 */
package app.di;

import javax.inject.Provider;

public final class DoubleCheckProvider implements Provider {
    /**
     * Private sentinel that marks the empty state; a null result is still stored as a real value.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider provider;
    private volatile Object value = UNINITIALIZED;

    private DoubleCheckProvider(Provider provider) {
        this.provider = provider;
    }

    public static Provider of(Provider provider) {
        Preconditions.requireNonNullInstance(provider);
        if (provider instanceof DoubleCheckProvider) {
            return provider;
        }
        return new DoubleCheckProvider(provider);
    }

    /**
     * If the delegate's get calls this provider again and a value was stored meanwhile, the outer
     * result must be that same object or this throws.
     */
    private static Object checkNotRecursive(Object cur, Object val) {
        if (cur == UNINITIALIZED || cur == val) {
            return val;
        } else {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                    + cur + " & " + val + ". This is likely due to a circular dependency.");
        }
    }

    @Override
    public Object get() {
        // Fast path: a volatile read with no lock once a value is cached.
        Object obj = this.value;
        if (obj == UNINITIALIZED) {
            synchronized (this) {
                obj = this.value;
                if (obj == UNINITIALIZED) {
                    obj = this.provider.get();
                    this.value = DoubleCheckProvider.checkNotRecursive(this.value, obj);
                    // Drops the delegate so it can be collected once the value is cached.
                    this.provider = null;
                }
            }
        }
        return obj;
    }
}
