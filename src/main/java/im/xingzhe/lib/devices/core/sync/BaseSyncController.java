/*
 * Manages one SyncConnection bound to the host's context. onStart reuses the engine or creates it
 * through createEngine and binds it, and stop unbinds and drops it. getTask and onFinish reach the
 * task through the engine, so they return null or do nothing until onStart has run.
 */
package im.xingzhe.lib.devices.core.sync;

/**
 * 同步控制器
 */

public abstract class BaseSyncController implements SyncServiceHost {

    protected SyncConnection engine;

    public void stop() {
        // setSyncing needs the engine, so it has to run before the engine is cleared; whether the
        // engine is still active becomes the unbind flag.
        setSyncing(isReady());
        engine = null;
    }

    @Override
    public void onStart() {
        engine = null != engine ? engine : createEngine();
        if (null != engine) engine.bind(getContext());
    }

    protected abstract SyncConnection createEngine();

    @Override
    public void setSyncing(boolean syncing) {
        if (null != engine) engine.unbind(getContext(), syncing);
    }

    @Override
    public void onFinish() {
        SyncTask task = getTask();
        if (null != task) task.start();
    }

    @Override
    public boolean isReady() {
        return null != engine && engine.isActive();
    }

    @Override
    public SyncTask getTask() {
        return null != engine ? engine.getTask() : null;
    }

    @Override
    public abstract Class<? extends SyncService> getServiceClass();

}
