package im.xingzhe.util.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly; messages that arrive after the owner is gone
 * are dropped.
 */
public abstract class WeakHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakHandler(T reference) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<>(reference);
    }

    public T getReference() {
        return reference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = getReference();
        if (owner != null) {
            onMessage(msg, owner);
        }
    }

    public void onMessage(Message msg, T reference) {
        handleMessage(msg, reference);
    }

    public void handleMessage(Message msg, T reference) {
    }
}
