package app.dispatch;

/**
 * A unit of work for the coroutine scheduler, stamped with its submission time and the context it
 * runs in. It is a task of the coroutines library, so that library's scheduler runs it as it is.
 */
public abstract class Task extends kotlinx.coroutines.scheduling.Task {

    protected Task(long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
    }
}
