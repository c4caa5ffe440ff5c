/*
 * Lock-free kotlinx task queue, constructed with false, adding nothing else.
 */
package app.dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class UnconfinedDispatcher extends LockFreeTaskQueue {

    public UnconfinedDispatcher() {
        super(false);
    }

}
