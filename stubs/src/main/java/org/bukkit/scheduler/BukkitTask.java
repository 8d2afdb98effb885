// Stand-in for the Paper server API: a scheduled task, its next tick and its period.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int taskId;
    final Runnable task;
    /** 0 for a task that runs once. */
    final long period;
    long nextTick;

    BukkitTask(int taskId, Runnable task, long nextTick, long period) {
        this.taskId = taskId;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() {
        return taskId;
    }
}
