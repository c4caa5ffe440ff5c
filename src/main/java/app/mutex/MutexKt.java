package app.mutex;

import kotlinx.coroutines.internal.Symbol;

public abstract class MutexKt {

    // Creates a new Mutex, optionally already locked.
    public static final Mutex createMutex(boolean locked) {
        // With locked set to true, the mutex starts out already held.
        return new MutexImpl(locked);
    }

    // Default-argument bridge for createMutex: bit 0 of mask means locked was not passed.
    public static Mutex createMutexWithDefaults(boolean locked,int mask,Object marker) {
        if ((mask & 1) != 0) {
            locked = false;
        }
        return MutexKt.createMutex(locked);
    }

    /**
     * Marker for a mutex held without an owner, shared through getNoOwner.
     */
    private static final Symbol NO_OWNER = new Symbol("NO_OWNER");

    private static final Symbol ALREADY_LOCKED_BY_OWNER = new Symbol("ALREADY_LOCKED_BY_OWNER");

    public static final Symbol getNoOwner() { return NO_OWNER; }
}
