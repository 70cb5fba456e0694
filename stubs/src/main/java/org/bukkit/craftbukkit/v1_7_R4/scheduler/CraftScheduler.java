// Stand-in for the Spigot 1.7.10 server API: only the members iUtils calls.
package org.bukkit.craftbukkit.v1_7_R4.scheduler;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run on the one main thread ("Server thread"), which also ticks every 50 ms; async
 * tasks run on a cached pool, started by a timer thread when their delay is up.
 */
public class CraftScheduler implements BukkitScheduler {
    private static final long TICK_MILLIS = 50;
    private static final int TICK_HISTORY = 1200;

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final ScheduledThreadPoolExecutor main;
    private final ScheduledThreadPoolExecutor timer;
    private final ExecutorService async;
    private volatile Thread mainThread;
    private final long[] tickTimes = new long[TICK_HISTORY];
    private long ticks;

    public CraftScheduler() {
        main = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "Server thread");
            thread.setDaemon(true);
            mainThread = thread;
            return thread;
        });
        timer = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, "Scheduler timer");
            thread.setDaemon(true);
            return thread;
        });
        AtomicInteger asyncThreads = new AtomicInteger();
        async = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "Craft Scheduler Thread - " + asyncThreads.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        main.setRemoveOnCancelPolicy(true);
        timer.setRemoveOnCancelPolicy(true);
        main.scheduleAtFixedRate(this::tick, 0, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    private synchronized void tick() {
        tickTimes[(int) (ticks % TICK_HISTORY)] = System.nanoTime();
        ticks++;
    }

    /**
     * Ticks per second over the last minute of ticks (at most 20).
     */
    public synchronized double getTPS() {
        int counted = (int) Math.min(ticks, TICK_HISTORY);
        if (counted < 2) {
            return 20.0;
        }
        long newest = tickTimes[(int) ((ticks - 1) % TICK_HISTORY)];
        long oldest = tickTimes[(int) ((ticks - counted) % TICK_HISTORY)];
        double tps = (counted - 1) * 1_000_000_000.0 / (newest - oldest);
        return Math.min(20.0, tps);
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Runs the callable on the main thread and waits for its result.
     */
    public <T> T callOnMainThread(Callable<T> callable) {
        if (isMainThread()) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return result(main.submit(callable));
    }

    /**
     * Queues the runnable for the main thread without waiting.
     */
    public void runOnMainThreadLater(Runnable runnable) {
        main.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        });
    }

    /**
     * Runs the callable on a new pool thread, not the main thread, and waits for its result.
     */
    public <T> T callOffMainThread(Callable<T> callable) {
        return result(async.submit(callable));
    }

    /**
     * Waits for the future and throws what its task threw.
     */
    private static <T> T result(Future<T> future) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    private CraftTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        // A disabled plugin gets an IllegalStateException here, while Bukkit throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        CraftTask task = new CraftTask(ids.incrementAndGet(), plugin, runnable, sync, period);
        tasks.put(task.getTaskId(), task);
        // Delays and periods become fixed wall-clock milliseconds at 50 per tick, so a slow tick
        // never stretches them. Bukkit counts both in server ticks for sync and async tasks, so a
        // lagging server runs tasks later.
        long delayMillis = Math.max(0, delay) * TICK_MILLIS;
        if (sync) {
            task.setFuture(period < 0
                    ? main.schedule(task, delayMillis, TimeUnit.MILLISECONDS)
                    : main.scheduleAtFixedRate(task, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS));
        } else {
            Runnable start = () -> {
                if (!task.isCancelled()) {
                    async.execute(task);
                }
            };
            task.setFuture(period < 0
                    ? timer.schedule(start, delayMillis, TimeUnit.MILLISECONDS)
                    : timer.scheduleAtFixedRate(start, delayMillis, period * TICK_MILLIS, TimeUnit.MILLISECONDS));
        }
        return task;
    }

    void forget(CraftTask task) {
        tasks.remove(task.getTaskId());
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any negative period becomes 1 here and in the async timer, so the task repeats every
        // tick. Bukkit turns only 0 into 1 and treats any period below 0 as -1, which runs the
        // task once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) {
            task.stop();
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : tasks.values()) {
            if (task.getOwner() == plugin) {
                cancelTask(task.getTaskId());
            }
        }
    }

    public void shutdown() {
        main.shutdownNow();
        timer.shutdownNow();
        async.shutdownNow();
    }
}
