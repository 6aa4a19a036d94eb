/*
 * Tracks the Rx subscriptions a presenter opens so that destroy can end them all at once. The list
 * is guarded by locking on itself, and add, remove and destroy each take that lock. destroy
 * unsubscribes every entry not already unsubscribed, then empties the list.
 */
package im.xingzhe.mvp.presetner;

import android.support.annotation.NonNull;

import java.util.LinkedList;

import im.xingzhe.mvp.presetner.compare.BasePresenter;
import rx.Subscription;

/**
 * MVP 模式的 Presenter 基类。
 *
 * - 管理当前所有 订阅的数据流，以便在使用结束时取消。
 */

public abstract class BasePresenter2 implements BasePresenter {

    private final LinkedList<Subscription> subscriptions = new LinkedList<>();

    protected void addSubscription(Subscription subscription) {
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
    }

    /**
     * 移除一个 subscription.
     *
     * @return subscriptions 中是否包含这个 subscription.
     */
    protected boolean removeSubscription(@NonNull Subscription subscription) {
        synchronized (subscriptions) {
            return subscriptions.remove(subscription);
        }
    }

    /**
     * 取消订阅这个 subscription, 并从 subscriptions 中移除。
     *
     * @return subscriptions 中是否包含这个 subscription.
     */
    protected boolean cancelSubscription(@NonNull Subscription subscription) {
        // Unsubscribing is skipped when already done, but removal runs either way; the result is
        // false if the subscription was never tracked.
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        return removeSubscription(subscription);
    }

    @Override
    public void destroy() {
        // Skips taking the lock when nothing is tracked.
        if (subscriptions.isEmpty()) {
            return;
        }
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            // Cleared after the loop, since removing entries inside a for-each over a LinkedList
            // throws ConcurrentModificationException.
            subscriptions.clear();
        }
    }
}
