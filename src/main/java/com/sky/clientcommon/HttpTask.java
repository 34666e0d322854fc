package com.sky.clientcommon;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request run by the TaskDispatcher. Each task gets its own id; a task cancelled before it
 * runs does nothing, and a finished task leaves the dispatcher's table.
 */
public abstract class HttpTask implements Runnable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public final int id = NEXT_ID.getAndIncrement();

    private volatile boolean cancelled;
    private TaskDispatcher dispatcher;

    void setDispatcher(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void cancel() {
        cancelled = true;
    }

    /** The request itself. */
    protected abstract void execute();

    @Override
    public final void run() {
        try {
            if (!cancelled) {
                execute();
            }
        } finally {
            if (dispatcher != null) {
                dispatcher.remove(id);
            }
        }
    }
}
