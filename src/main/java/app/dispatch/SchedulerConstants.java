package app.dispatch;

import kotlinx.coroutines.scheduling.TasksKt;

/**
 * The default scheduler's pool sizes, keep-alive (nanoseconds) and name, as the coroutines library
 * sets them (system properties may change them there).
 */
final class SchedulerConstants {
    static final int CORE_POOL_SIZE = TasksKt.CORE_POOL_SIZE;
    static final int MAX_POOL_SIZE = TasksKt.MAX_POOL_SIZE;
    static final long IDLE_WORKER_KEEP_ALIVE = TasksKt.IDLE_WORKER_KEEP_ALIVE_NS;
    static final String SCHEDULER_NAME = TasksKt.DEFAULT_SCHEDULER_NAME;

    /** Context of tasks that may block: the scheduler may start threads beyond the core pool for them. */
    static final TaskContext BLOCKING_CONTEXT = new TaskContext(TasksKt.TASK_PROBABLY_BLOCKING);

    private SchedulerConstants() {
    }
}
