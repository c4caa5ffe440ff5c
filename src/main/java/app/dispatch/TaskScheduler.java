package app.dispatch;

import java.util.concurrent.Executor;

import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Worker pool of a dispatcher: the coroutines library's scheduler, with the given sizes,
 * keep-alive (nanoseconds) and thread name.
 */
final class TaskScheduler implements Executor {
    private final CoroutineScheduler scheduler;

    TaskScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAlive, String schedulerName) {
        scheduler = new CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAlive, schedulerName);
    }

    /**
     * Default-argument bridge for enqueue: bit 1 of mask means no task context was passed (the
     * task is non-blocking), bit 2 means tailDispatch was not passed (false).
     */
    static void dispatchWithDefaults(TaskScheduler scheduler, Runnable block, TaskContext taskContext,
                                     boolean tailDispatch, int mask, Object marker) {
        kotlinx.coroutines.scheduling.TaskContext context = taskContext;
        if ((mask & 2) != 0) {
            context = TasksKt.NonBlockingContext;
        }
        if ((mask & 4) != 0) {
            tailDispatch = false;
        }
        scheduler.scheduler.dispatch(block, context, tailDispatch);
    }

    void enqueue(Runnable block, TaskContext taskContext, boolean tailDispatch) {
        scheduler.dispatch(block, taskContext, tailDispatch);
    }

    @Override
    public void execute(Runnable command) {
        scheduler.execute(command);
    }
}
