/*
 * Static argument checks; each one throws with its own message when the value is null.
 */
package app.di;

public abstract class Preconditions {
    /**
     * Throws IllegalStateException, naming the class by its canonical name, when the object is
     * null.
     */
    public static void requireSet(Object object, Class clz) {
        if (object == null) {
            throw new IllegalStateException(clz.getCanonicalName() + " must be set");
        }
    }

    // Throws NullPointerException when arg is null
    public static Object requireNonNullInstance(Object arg) {
        arg.getClass();
        return arg;
    }

    public static Object checkNotNull(Object object, String error) {
        if (object == null)
            throw new NullPointerException(error);
        return object;
    }

    /**
     * Used for values returned by providers, where a null result is rejected with a fixed message.
     */
    public static Object checkNotNullReturn(Object object) {
        if (object == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return object;
    }
}
