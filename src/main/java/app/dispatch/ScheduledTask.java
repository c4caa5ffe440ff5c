/*
 * Pairs a runnable with its submission time and task context for the scheduler; run executes the
 * block and then calls afterTask on the context, even when the block throws.
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;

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
        // Prints as Task[SimpleName@hexAddress, submissionTime, context].
        return "Task[" +
                DebugStringsKt.getClassSimpleName(block) +
                '@' +
               DebugStringsKt.getHexAddress(block) +
                ", " +
                submissionTime +
                ", " +
                taskContext +
                ']';
    }

}
