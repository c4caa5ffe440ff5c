package app.dispatch;

import t2.L_2;

/**
 * A Runnable paired with its submission time and task context.
 */
public final class ScheduledTask extends Task {
    public final Runnable block;

    public ScheduledTask(
            Runnable block,
            long submissionTime,
            TaskContext taskContext
    ) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        try {
            block.run();
        } finally {
            taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" +
                L_2.a(block) +
                '@' +
               L_2.b(block) +
                ", " +
                submissionTime +
                ", " +
                taskContext +
                ']';
    }

}
