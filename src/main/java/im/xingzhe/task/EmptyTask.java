/*
 * A Runnable that does nothing, usable where a task is required but no work is.
 */
package im.xingzhe.task;

public class EmptyTask implements Runnable{
    @Override
    public void run() {
        //不做任何事情
    }
}
