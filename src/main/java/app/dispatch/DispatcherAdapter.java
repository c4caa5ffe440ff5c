package app.dispatch;

import util.sparse.m_2;

import t2.E_2;

/**
 * Singleton that sends every block to the default dispatcher's scheduler with BLOCKING_CONTEXT.
 */
final class DispatcherAdapter extends E_2 {
    public static final DispatcherAdapter INSTANCE;
    
    static {
        INSTANCE = new DispatcherAdapter();
    }

    private DispatcherAdapter() {

    }

    @Override
    public void dispatch(d2.g_2 context, Runnable block) {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConstants.BLOCKING_CONTEXT, false);
    }

    @Override
    public void dispatchYield(d2.g_2 context, Runnable block) {
        DefaultDispatcher.INSTANCE.dispatchTask(block, SchedulerConstants.BLOCKING_CONTEXT, true);
    }

    @Override
    public E_2 limitedParallelism(int parallelism) {
        m_2.a(parallelism);

        // The cutoff here is MAX_POOL_SIZE, unlike the CORE_POOL_SIZE cutoff in DefaultDispatcher.
        if (parallelism >= SchedulerConstants.MAX_POOL_SIZE) {
            return this;
        }

        return super.limitedParallelism(parallelism);
    }
}
