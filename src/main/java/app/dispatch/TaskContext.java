package app.dispatch;

/**
 * The mode a task runs in (non-blocking or probably blocking, as the coroutines library counts
 * them), told to the library's scheduler; nothing is to be done after a task.
 */
public final class TaskContext implements kotlinx.coroutines.scheduling.TaskContext {
    private final int taskMode;

    TaskContext(int taskMode) {
        this.taskMode = taskMode;
    }

    @Override
    public int getTaskMode() {
        return taskMode;
    }

    @Override
    public void afterTask() {
    }
}
