/*
 * Lets callers post events identified by resource ids, with optional ints, an object, a Bundle and
 * a delay. Every post overload passes down to the six-argument form, which builds a Message and
 * queues it on a MessageHandler bound to the main looper. Listeners registered here receive each
 * event on the main thread when it is handled. cancel removes messages still in the queue by
 * event, optionally also by object. removeEvent and sendMessage are aliases.
 */
package im.xingzhe.common.dialog;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;

/**
 * 事件分发器
 */
public class EventDispatcher {

    /**
     * Each dispatcher owns its own handler, so listeners registered on one dispatcher never see
     * events posted to another.
     */
    private MessageHandler handler;

    public EventDispatcher() {
        handler = new MessageHandler();
    }

    public boolean register(OnMessageListener listener) {
        return handler.register(listener);
    }

    public boolean unregister(OnMessageListener listener) {
        return handler.unregister(listener);
    }

    public void post(@IdRes int event) {
        post(event, 0, 0, null, null, 0);
    }

    public void post(@IdRes int event, Bundle data) {
        post(event, 0, 0, null, data, 0);
    }

    public void post(@IdRes int event, Object obj) {
        post(event, 0, 0, obj, null, 0);
    }

    public void post(@IdRes int event, int arg1, int arg2) {
        post(event, arg1, arg2, null, null, 0);
    }

    public void post(@IdRes int event, int arg1, int arg2, Bundle data) {
        post(event, arg1, arg2, null, data, 0);
    }

    public void post(@IdRes int event, int arg1, int arg2, Object obj) {
        post(event, arg1, arg2, obj, null, 0);
    }

    public void post(@IdRes int event, int arg1, int arg2, Object obj, Bundle data) {
        post(event, arg1, arg2, obj, data, 0);
    }

    public void post(@IdRes int event, long delayMS) {
        post(event, 0, 0, null, null, delayMS);
    }

    public void post(@IdRes int event, Bundle data, long delayMS) {
        post(event, 0, 0, null, data, delayMS);
    }

    public void post(@IdRes int event, Object obj, long delayMS) {
        post(event, 0, 0, obj, null, delayMS);
    }

    public void post(@IdRes int event, int arg1, int arg2, long delayMS) {
        post(event, arg1, arg2, null, null, delayMS);
    }

    public void post(@IdRes int event, int arg1, int arg2, Bundle data, long delayMS) {
        post(event, arg1, arg2, null, data, delayMS);
    }

    public void post(@IdRes int event, int arg1, int arg2, Object obj, long delayMS) {
        post(event, arg1, arg2, obj, null, delayMS);
    }

    public void post(@IdRes int event, int arg1, int arg2, Object obj, Bundle data, long delayMS) {
        // The event becomes msg.what. The Message comes from the handler's pool and is bound to
        // that handler.
        Message msg = handler.obtainMessage(event, arg1, arg2, obj);
        // A null Bundle is allowed; Message.getData lazily creates an empty Bundle, so listeners
        // still receive a non-null Bundle.
        msg.setData(data);
        // Negative delays are clamped to 0, e.g. -5 is sent at once. A queued message waits until
        // it is handled or cancelled.
        handler.sendMessageDelayed(msg, delayMS >= 0 ? delayMS : 0);
    }

    public void cancel(@IdRes int event) {
        handler.removeMessages(event);
    }

    public void cancel(@IdRes int event, Object obj) {
        // Handler.removeMessages matches obj by reference, not by equals, so the same instance
        // that was posted must be passed.
        handler.removeMessages(event, obj);
    }

    public void removeEvent(@IdRes int event) {
        cancel(event);
    }

    public void removeEvent(@IdRes int event, Object obj) {
        cancel(event, obj);
    }

    public void sendMessage(@IdRes int event) {
        post(event);
    }

    public void sendMessage(@IdRes int event, int arg1, int arg2) {
        post(event, arg1, arg2);
    }
}
