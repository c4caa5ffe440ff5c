/*
 * Coroutine dispatcher that owns one TaskScheduler, built in the constructor from the four
 * settings and exposed as its Executor. dispatch and dispatchYield hand blocks to the scheduler
 * with no task context, differing in the tail-dispatch flag and one constant argument.
 * dispatchTask instead enqueues directly with a context the caller chooses.
 */
package app.dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public abstract class SchedulerDispatcher extends ExecutorCoroutineDispatcher
{
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long idleWorkerKeepAlive;
    private final String schedulerName;
    private TaskScheduler scheduler;

    public SchedulerDispatcher(
            int corePoolSize,
            int maxPoolSize,
            long idleWorkerKeepAlive,
            String schedulerName
    ) {
        super();
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAlive = idleWorkerKeepAlive;
        this.schedulerName = schedulerName;
        // Must come after the four assignments, since createScheduler reads those fields.
        this.scheduler = createScheduler();
    }

    private final TaskScheduler createScheduler()
    {
        return new TaskScheduler(
            corePoolSize,
            maxPoolSize,
            idleWorkerKeepAlive,
            schedulerName
        );
    }

    @Override
    public Executor getExecutor()
    {
        return scheduler;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block)
    {
        TaskScheduler.dispatchWithDefaults(scheduler, block, null, false, 6, null);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable block)
    {
        TaskScheduler.dispatchWithDefaults(scheduler, block, null, true, 2, null);
    }

    public final void dispatchTask(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        // Unlike dispatch, this passes the caller's context, as DispatcherAdapter does with the
        // blocking context.
        this.scheduler.enqueue(block, taskContext, tailDispatch);
    }
}
