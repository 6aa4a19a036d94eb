/*
 * Base for Runnable tasks that report a success flag and result through a callback, which must be
 * set before run.
 */
package im.xingzhe.task;

public abstract class BaseCallbackTask<T> implements Runnable {

    public interface TaskCallback<T> {
        void onResult(boolean success, T data);
    }

    /**
     * Raw type, so subclasses pass any data; subclasses call it without a null check.
     */
    protected TaskCallback callback;

    public void setCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    @Override
    abstract public void run();
}
