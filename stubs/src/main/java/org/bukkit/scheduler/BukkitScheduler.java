// Stand-in for the Paper server API: the tasks that the server's tick loop runs.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Integer, BukkitTask> tasks = new TreeMap<>();
    private int nextId = 1;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** A task asked for now runs at the next tick. */
    BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(nextId++, task, Bukkit.getCurrentTick() + Math.max(0, delay), period);
        tasks.put(scheduled.getTaskId(), scheduled);
        return scheduled;
    }

    /** Runs, in the order they were made, the tasks due by this tick that are not cancelled. */
    public void runDue(int tick) {
        for (BukkitTask due : new ArrayList<>(tasks.values())) {
            if (due.nextTick > tick || !tasks.containsKey(due.getTaskId())) {
                continue;
            }
            if (due.period > 0) {
                due.nextTick += due.period;
            } else {
                tasks.remove(due.getTaskId());
            }
            due.task.run();
        }
    }
}
