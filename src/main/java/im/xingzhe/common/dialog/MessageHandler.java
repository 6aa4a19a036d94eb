/*
 * Keeps listeners as weak references keyed by hashCode in a SparseArray, and records the
 * registration order in a LinkedList. register, unregister and dispatch all run under the same
 * lock. Messages arrive on the main looper and go to listeners from the most recently registered
 * to the oldest, stopping at the first listener that returns true.
 */
package im.xingzhe.common.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 消息分发的处理类
 */
class MessageHandler extends Handler {

    /**
     * Weak references, so registration alone does not keep a listener reachable.
     */
    private final SparseArray<WeakReference<OnMessageListener>> listeners;
    private final LinkedList<Integer> listenerOrder;

    MessageHandler() {
        super(Looper.getMainLooper());

        listeners = new SparseArray<>();
        listenerOrder = new LinkedList<>();
    }

    boolean register(OnMessageListener listener) {
        synchronized (listeners) {
            // The key is hashCode, so a second listener with an equal hash code is refused
            // (false), just like a duplicate.
            int key = listener.hashCode();
            if (listeners.get(key) != null) {
                return false;
            }

            WeakReference<OnMessageListener> ref = new WeakReference<>(listener);
            listeners.put(key, ref);
            listenerOrder.add(key);

            return true;
        }
    }

    boolean unregister(OnMessageListener listener) {
        synchronized (listeners) {
            // Boxed as Integer so that LinkedList.remove(Object) removes the value rather than
            // treating it as an index.
            Integer key = listener.hashCode();
            if (listeners.get(key) == null) {
                return false;
            }

            listeners.remove(key);
            listenerOrder.remove(key);

            return true;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        dispatch(msg);
    }

    /**
     * 按注册的倒序把消息分派给监听器
     */
    private void dispatch(Message msg) {
        synchronized (listeners) {
            // 从上层到底层传递
            for (int idx = listenerOrder.size() - 1; idx >= 0; idx--) {
                int key = listenerOrder.get(idx);

                // A collected listener is skipped, but its entry stays until unregister is called.
                OnMessageListener listener = listeners.get(key).get();
                if (listener != null) {
                    // 返回true代表消息已经被处理, 不再向下传递
                    if (listener.onEvent(msg.what, msg.arg1, msg.arg2, msg.obj, msg.getData())) {
                        break;
                    }
                }
            }
        }
    }
}
