package im.xingzhe.common.dialog;

import android.os.Bundle;
import android.support.annotation.IdRes;

/**
 * 用来监听消息事件的接口
 */
public interface OnMessageListener {

    /**
     * 监听消息
     *
     * @param what 事件标识
     * @return false继续分派消息, true则不继续传递
     */
    boolean onEvent(@IdRes int what, int arg1, int arg2, Object obj, Bundle data);
}
