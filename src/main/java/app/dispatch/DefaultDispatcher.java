/*
 * Single shared coroutine dispatcher that runs work on a TaskScheduler sized by
 * SchedulerConstants. close always throws, and a request for limited parallelism at or above the
 * core pool size returns this dispatcher itself instead of a limited view.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class DefaultDispatcher extends SchedulerDispatcher {
    public static final DefaultDispatcher INSTANCE;

    static
    {
        INSTANCE = new DefaultDispatcher();
    }

    private DefaultDispatcher()
    {
        super(
            SchedulerConstants.CORE_POOL_SIZE,
            SchedulerConstants.MAX_POOL_SIZE,
            SchedulerConstants.IDLE_WORKER_KEEP_ALIVE,
            SchedulerConstants.SCHEDULER_NAME
        );
    }

    @Override
    public void close()
    {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism)
    {
        // Invalid counts are rejected here before the size comparison.
        LimitedDispatcherKt.checkParallelism(parallelism);

        if (parallelism >= SchedulerConstants.CORE_POOL_SIZE)
        {
            return this;
        }

        return super.limitedParallelism(parallelism);
    }

    @Override
    public String toString()
    {
        return "Dispatchers.Default";
    }

}
