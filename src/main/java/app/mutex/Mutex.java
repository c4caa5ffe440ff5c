package app.mutex;

import kotlin.coroutines.Continuation;

/**
 * The owner passed to lock is the one unlock may be checked against.
 */
public interface Mutex {

    // Locks this mutex for the given owner; the continuation is used when the call has to suspend.
    Object lock(Object owner, Continuation cont);

    // Unlocks this mutex; checkOwner is the owner that was passed to lock, or null for none.
    void unlock(final Object checkOwner);

    // Returns `true` when this mutex is locked.
    boolean isLocked();

    abstract class MutexDefaults {
        // Default-argument bridge for unlock: bit 0 of mask means no owner was passed.
        public static void unlock(Mutex self, Object checkOwner, int mask, Object marker) {
            if ((mask & 1) != 0)
                checkOwner = null;
            // A non-null marker signals a super call, which this bridge refuses rather than
            // forwarding.
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
            self.unlock(checkOwner);
        }
    }
}
