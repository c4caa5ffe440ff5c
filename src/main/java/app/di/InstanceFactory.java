/*
 * A ScopedProvider whose get returns, on every call, the one non-null object given to of.
 */
package app.di;

public final class InstanceFactory implements ScopedProvider {
    private static final InstanceFactory NULL_INSTANCE = new InstanceFactory(null);
    private final Object instance;

    private InstanceFactory(Object instance) {
        this.instance = instance;
    }

    public static ScopedProvider of(Object instance) {
        return new InstanceFactory(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    @Override
    public Object get() {
        return this.instance;
    }
}
