// Stand-in for Paper's API (stubs/): runs tasks while its entity exists; the server ticks it.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public final class EntityScheduler {

    private final List<ScheduledTask> tasks = new ArrayList<>();
    private boolean retired;

    /** Null once the entity is removed, as then nothing runs. */
    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return schedule(task, retired, 1L, 0L);
    }

    public boolean execute(Plugin plugin, Runnable task, Runnable retired, long delay) {
        return schedule(scheduled -> task.run(), retired, delay, 0L) != null;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelay, long period) {
        return schedule(task, retired, initialDelay, Math.max(1L, period));
    }

    private ScheduledTask schedule(Consumer<ScheduledTask> action, Runnable retiredCallback, long delay, long period) {
        if (retired) {
            return null;
        }
        ScheduledTask task = new ScheduledTask(action, retiredCallback, delay, period);
        tasks.add(task);
        return task;
    }

    /** Tasks added during a tick wait for the next. */
    public void tick() {
        for (ScheduledTask task : List.copyOf(tasks)) {
            if (task.tick()) {
                tasks.remove(task);
            }
        }
    }

    /** The entity is gone: each task's retired callback runs instead of it. */
    public void retire() {
        retired = true;
        List<ScheduledTask> left = List.copyOf(tasks);
        tasks.clear();
        left.forEach(ScheduledTask::retire);
    }
}
