package im.xingzhe.lib.devices.ant;

import java.util.LinkedHashSet;
import java.util.Set;

public class AntDeviceRegistry {

    private static AntDeviceRegistry instance;

    /**
     * Creation and reset() share the class lock, so after a reset the next call returns a fresh,
     * empty registry.
     */
    public static AntDeviceRegistry getInstance() {
        synchronized (AntDeviceRegistry.class) {
            if (instance == null) {
                instance = new AntDeviceRegistry();
            }

        }
        return instance;
    }

    /**
     * Insertion order sets the dispatch order, and adding the same object twice keeps one entry.
     * The set is typed as Object so one listener may implement both interfaces.
     */
    private final Set<Object> listeners = new LinkedHashSet<>();

    private AntDeviceRegistry() {

    }

    /**
     * Listeners must not add or remove listeners from inside a callback, because the set is being
     * iterated and would throw ConcurrentModificationException.
     */
    synchronized void dispatchCadence(int cadence) {
        for (Object listener : listeners) {
            if (listener instanceof ValueListener) {
                ((ValueListener) listener).onValueChanged(3, cadence);
            }
        }
    }

    synchronized void dispatchData(int style, int data) {
        for (Object listener : listeners) {
            if (listener instanceof DataListener) {
                ((DataListener) listener).onDataReceived(2, style, data);
            }
        }
    }

    synchronized void dispatchExtendedData(int style, int value1, int value2, int value3, int value4, int value5) {
        for (Object listener : listeners) {
            if (listener instanceof DataListener) {
                ((DataListener) listener).onExtendedDataReceived(2, style, value1, value2, value3, value4, value5);
            }
        }
    }

    public synchronized void addListener(Object listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Object listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The listeners are cleared as well, so code still holding the old instance dispatches to no
     * one.
     */
    public static void reset() {
        synchronized (AntDeviceRegistry.class) {
            if (instance != null) {
                instance.listeners.clear();
                instance = null;
            }
        }
    }


    public interface DataListener {

        /**
         * Callback for receiving a data value.
         * @param protocol protocol of the data
         * @param style sub type of the data
         * @param data data value
         */
        void onDataReceived(int protocol, int style, int data);

        /**
         * Callback for receiving a set of extended data values.
         * @param protocol protocol of the data
         * @param style sub type of the data
         */
        void onExtendedDataReceived(int protocol, int style, int v1, int v2, int v3, int v4, int v5);
    }


    public interface ValueListener {

        /**
         * Callback for receiving a message with a single value.
         * @param protocol protocol of the message
         * @param value message data
         */
        void onValueChanged(int protocol, int value);
    }

}
