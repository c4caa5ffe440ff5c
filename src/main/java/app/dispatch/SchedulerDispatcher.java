package app.dispatch;

import t2.f0_2;

/**
 * Runs blocks on one TaskScheduler built from the constructor's sizes, keep-alive and name.
 */
public abstract class SchedulerDispatcher extends f0_2
{
    // 声明字段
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
        // Created last, after every field it reads has been set.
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
    public void dispatch(d2.g_2 context, Runnable block)
    {
        // dispatch and dispatchYield differ only in the fourth argument (true for yield) and the
        // fifth (6 vs 2).
        TaskScheduler.dispatchWithDefaults(scheduler, block, null, false, 6, null);
    }

    @Override
    public void dispatchYield(d2.g_2 context, Runnable block)
    {
        TaskScheduler.dispatchWithDefaults(scheduler, block, null, true, 2, null);
    }

    public final void dispatchTask(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        // tailDispatch is passed through to the scheduler unchanged.
        this.scheduler.enqueue(block, taskContext, tailDispatch);
    }
}
