package app.mutex;

import kotlin.coroutines.Continuation;

/**
 * Mutex backed by the coroutines library's mutex, which does the locking, the queueing of waiters
 * and the owner checks.
 */
final class MutexImpl implements Mutex {
    private final kotlinx.coroutines.sync.Mutex mutex;

    MutexImpl(boolean locked) {
        mutex = kotlinx.coroutines.sync.MutexKt.Mutex(locked);
    }

    @Override
    public Object lock(Object owner, Continuation cont) {
        return mutex.lock(owner, cont);
    }

    @Override
    public void unlock(Object checkOwner) {
        mutex.unlock(checkOwner);
    }

    @Override
    public boolean isLocked() {
        return mutex.isLocked();
    }
}
