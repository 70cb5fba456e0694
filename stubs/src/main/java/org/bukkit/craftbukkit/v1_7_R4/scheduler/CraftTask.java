// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.scheduler;

import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * One scheduled runnable; period is -1 when it runs once.
 */
public class CraftTask implements BukkitTask, Runnable {
    private final int id;
    private final Plugin owner;
    private final Runnable task;
    private final boolean sync;
    private final long period;
    private volatile boolean cancelled;
    private volatile Future<?> future;

    CraftTask(int id, Plugin owner, Runnable task, boolean sync, long period) {
        this.id = id;
        this.owner = owner;
        this.task = task;
        this.sync = sync;
        this.period = period;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            task.run();
        } catch (Throwable t) {
            // Prints the failure to standard output, unlike CraftBukkit, whose scheduler logs the
            // same message as a warning through the owning plugin's logger.
            System.out.println("[CONSOLE] Task #" + id + " for " + owner + " generated an exception");
            t.printStackTrace(System.out);
        } finally {
            if (period < 0) {
                ((CraftScheduler) Bukkit.getScheduler()).forget(this);
            }
        }
    }

    void setFuture(Future<?> future) {
        this.future = future;
        if (cancelled) {
            future.cancel(false);
        }
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return owner;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        Bukkit.getScheduler().cancelTask(id);
    }

    void stop() {
        cancelled = true;
        Future<?> current = future;
        if (current != null) {
            current.cancel(false);
        }
    }
}
