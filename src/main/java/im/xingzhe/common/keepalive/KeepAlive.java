/*
 * Lifecycle for keep-alive strategies: start with a context, stop, then release to drop held
 * resources.
 */
package im.xingzhe.common.keepalive;

import android.content.Context;

public interface KeepAlive {

    void start(Context context);

    void stop();

    void release();
}
