/*
 * Keeps a process-wide registry of named thread pools and sends tasks to them, creating a
 * four-thread common pool the first time one is needed. execute always uses the common pool.
 * executeOn uses the named pool and falls back to the common one when that name is missing. Pools
 * stay registered until shutdownPool removes them.
 */
package im.xingzhe.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    public static final String COMMON = "common";
    public static final String BLE_PARSE = "ble_parse";
    public static final String BLECMD_SENDER = "blecmd_sender";

    private static ExecutorManager INSTANCE = new ExecutorManager();

    public static final ExecutorManager getInstance() {
        return INSTANCE;
    }

    private Map<String, TaskThreadPool> pools = new HashMap<>();

    private ExecutorManager() {
    }

    public void createPool(String name, int corePoolSize, int maxPoolSize, long keepAliveTime) {
        TaskThreadPool pool = new TaskThreadPool(name, corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS);
        // Reusing a name replaces the map entry; the old pool is not shut down here.
        pools.put(name, pool);
    }

    public void createFixedPool(String name, int prestartThreadCount) {
        // With core equal to max and an unbounded queue, exactly prestartThreadCount threads serve
        // tasks and the rest wait in the queue.
        TaskThreadPool pool = new TaskThreadPool(name, prestartThreadCount, prestartThreadCount, 0L, TimeUnit.MILLISECONDS);
        pools.put(name, pool);
    }

    public void createBoundedPool(String name, int prestartThreadCount, int maxThreadCount) {
        TaskThreadPool pool = new TaskThreadPool(name, prestartThreadCount, prestartThreadCount, 0L, TimeUnit.MILLISECONDS);
        pools.put(name, pool);
    }

    public List<Runnable> shutdownPool(String name) {
        TaskThreadPool pool = pools.remove(name);
        // Throws NullPointerException if no pool has this name; the returned list holds tasks that
        // were queued but never started.
        return pool.shutdownNow();// Attempts to stop all actively executing tasks
    }

    public void execute(Runnable task) {
        TaskThreadPool pool = pools.get(COMMON);

        if(pool == null) {
            createFixedPool(COMMON, 4);
            pool = pools.get(COMMON);
            // Starts all threads at once so the first tasks do not wait for threads to be created.
            pool.prestartAllCoreThreads();
        }

        pool.execute(task);
    }

    public void executeOn(Runnable task, String poolName) {
        TaskThreadPool pool = pools.get(poolName);

        if(pool == null) {
            // Unknown names fall back to the common pool.
            pool = pools.get(COMMON);
        }

        if(pool == null) {
            createFixedPool(COMMON, 4);
            pool = pools.get(COMMON);
            pool.prestartAllCoreThreads();
        }

        pool.execute(task);
    }

}
