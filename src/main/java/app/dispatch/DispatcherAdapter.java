/*
 * Stateless singleton that sends every coroutine block to DefaultDispatcher's scheduler tagged
 * with the blocking task context, so it shares that pool instead of owning threads. Yields are
 * queued with tail dispatch set. Limited parallelism at or above MAX_POOL_SIZE returns this
 * dispatcher itself.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class DispatcherAdapter extends CoroutineDispatcher {
    public static final DispatcherAdapter INSTANCE;
    
    static {
        INSTANCE = new DispatcherAdapter();
    }

    private DispatcherAdapter() {

    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConstants.BLOCKING_CONTEXT, false);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block) {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConstants.BLOCKING_CONTEXT, true);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);

        if (parallelism >= SchedulerConstants.MAX_POOL_SIZE) {
            return this;
        }

        return super.limitedParallelism(parallelism);
    }
}
