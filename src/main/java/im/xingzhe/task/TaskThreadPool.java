/*
 * A ThreadPoolExecutor with an unbounded LinkedBlockingQueue, so it never grows past the core size
 * and extra tasks wait in the queue.
 */
package im.xingzhe.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskThreadPool extends ThreadPoolExecutor {

    TaskThreadPool(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit) {
        super(corePoolSize, maxPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
    }

}
