// Stand-in for Paper's API (stubs/): a task on an entity's scheduler, counted down in ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public final class ScheduledTask {

    private final Consumer<ScheduledTask> action;
    private final Runnable retired;
    /** 0 runs the task once. */
    private final long period;
    private long remaining;
    private boolean cancelled;

    ScheduledTask(Consumer<ScheduledTask> action, Runnable retired, long delay, long period) {
        this.action = action;
        this.retired = retired;
        this.remaining = Math.max(1L, delay);
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Counts one tick, runs the task when it is due, and tells whether it is finished. */
    boolean tick() {
        if (!cancelled && --remaining <= 0) {
            action.accept(this);
            remaining = period;
        }
        return cancelled || remaining <= 0;
    }

    void retire() {
        if (!cancelled && retired != null) {
            retired.run();
        }
    }
}
