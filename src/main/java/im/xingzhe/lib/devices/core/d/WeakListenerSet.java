/*
 * Holds DeviceStateListener objects through weak references, so registering does not keep a
 * listener alive. Connection state changes are fanned out to every listener still reachable. The
 * set is created lazily on the first add and dropped by clear(), and the mutating methods and
 * notification all synchronize on the instance. Duplicates are found by equals on the referents,
 * not on the wrappers.
 */
package im.xingzhe.lib.devices.core.d;

import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class WeakListenerSet {

    /**
     * A LinkedHashSet keeps insertion order, so listeners are notified in the order they were
     * added. WeakReference does not override equals, so the set alone would not catch duplicates;
     * that is why addListener scans.
     */
    private Set<WeakReference<DeviceStateListener>> listeners;

    /**
     * 通知设备状态监听器
     * @param device 设备
     * @param oldState 原来的状态
     * @param newState 新的状态
     */
    public synchronized void notifyListeners(SmartDevice device, int oldState, int newState){
        if (listeners == null){
            return;
        }
        Iterator<WeakReference<DeviceStateListener>> iterator = listeners.iterator();
        while (iterator.hasNext()){
            WeakReference<DeviceStateListener> listener = iterator.next();
            DeviceStateListener state = listener.get();
            // Collected listeners are skipped, but their empty references stay in the set; only
            // removeListener and clear take entries out.
            if (state != null){
                // Callbacks run on the caller's thread while the lock is held, so other threads
                // calling add or remove wait until every callback returns.
                state.onConnectionStateChanged(device, oldState, newState);
            }
        }
    }

    /**
     * 增加设备状态监听器
     * @param listener 监听器
     */
    public synchronized void addListener(DeviceStateListener listener){
        if (listener == null){
            return;
        }
        if (listeners == null){
            listeners = new LinkedHashSet<>();
        }
        // 先遍历是否已存在
        Iterator<WeakReference<DeviceStateListener>> iterator = listeners.iterator();
        while (iterator.hasNext()){
            WeakReference<DeviceStateListener> next = iterator.next();
            DeviceStateListener stateListener = next.get();
            if (listener.equals(stateListener)){
                return;
            }
        }
        // Reached only when no live reference holds an equal listener.
        listeners.add(new WeakReference<DeviceStateListener>(listener));
    }

    /**
     * 删除设备状态监听器
     * @param listener 监听器
     */
    public synchronized void removeListener(DeviceStateListener listener){
        if (listener == null || listeners == null || listeners.isEmpty()){
            return;
        }
        Iterator<WeakReference<DeviceStateListener>> iterator = listeners.iterator();
        while (iterator.hasNext()){
            WeakReference<DeviceStateListener> next = iterator.next();
            DeviceStateListener stateListener = next.get();
            if (listener.equals(stateListener)){
                next.clear();
                // Because addListener keeps out equal duplicates, at most one entry can match, so
                // returning after the first removal is enough.
                iterator.remove();
                return;
            }
        }
    }

    public boolean isEmpty(){
        // Cleared references still count as entries, so this can return false even when every
        // listener has been collected.
        return listeners == null || listeners.isEmpty();
    }

    public synchronized void clear(){
        if (listeners != null){
            Iterator<WeakReference<DeviceStateListener>> iterator = listeners.iterator();
            while (iterator.hasNext()){
                WeakReference<DeviceStateListener> next = iterator.next();
                next.clear();
            }
            listeners.clear();
        }
        // Resetting to null restores the initial state; the next addListener creates a fresh set.
        listeners = null;
    }

}
