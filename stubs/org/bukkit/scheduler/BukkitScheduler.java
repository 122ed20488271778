// Stand-in for Paper's API: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        tasks.removeIf(task -> task.cancelled);
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextTick <= currentTick) {
                task.task.run();
                task.nextTick += task.period;
            }
        }
    }
}
