/*
 * Forwards each KeepAlive call to a fixed array of keepers in the order given. After release the
 * array is null, so later start and stop calls do nothing.
 */
package im.xingzhe.common.keepalive;

import android.content.Context;

public class CompositeKeeper implements KeepAlive {

    private KeepAlive[] keepAlives;

    /**
     * Calling with no arguments gives an empty array, not null.
     */
    public CompositeKeeper(KeepAlive... keepAlives) {
        this.keepAlives = keepAlives;
    }

    @Override
    public void start(Context context) {
        if (keepAlives != null) {
            for (KeepAlive alive : keepAlives) {
                alive.start(context);
            }
        }
    }

    @Override
    public void stop() {
        if (keepAlives != null) {
            for (KeepAlive alive : keepAlives) {
                alive.stop();
            }
        }
    }

    @Override
    public void release() {
        if (keepAlives != null) {
            for (KeepAlive alive : keepAlives) {
                alive.release();
            }
        }
        keepAlives = null;
    }
}
