/*
 * Mutable, poolable description of one FIT transfer: its id, the current payload chunk, its file
 * path, and flags for the final chunk, ignoring decode errors and skipping the CRC check.
 * FitManager reads and sets these fields directly through package access. obtain reuses released
 * instances, but recycle does not reset any field, so a reused object keeps its old values until
 * they are set again.
 */
package im.xingzhe.lib.devices.fit;

import android.support.v4.util.Pools;

public class FitTrans {

    /**
     * Holds at most 10 released instances; a release while the pool is full is dropped, and
     * releasing an instance already in the pool throws.
     */
    private static final Pools.SynchronizedPool<FitTrans> POOL = new Pools.SynchronizedPool<>(10);

    long id;
    /**
     * FitManager casts it to byte[] when writing, so only byte arrays or null can be written.
     */
    Object payload;
    String path;
    boolean completed;
    boolean ignoreErrors;
    boolean skipCrc;

    private FitTrans() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public boolean isSkipCrc() {
        return skipCrc;
    }

    public void setSkipCrc(boolean skipCrc) {
        this.skipCrc = skipCrc;
    }

    public static FitTrans obtain() {
        FitTrans trans = POOL.acquire();
        if (trans == null) {
            trans = new FitTrans();
        }
        return trans;
    }

    public void recycle() {
        POOL.release(this);
    }

    @Override
    public String toString() {
        // ignoreErrors and skipCrc are not included in the text.
        return "FitTrans{" +
                "id=" + id +
                ", playload=" + payload +
                ", path='" + path + '\'' +
                ", completed=" + completed +
                '}';
    }
}
