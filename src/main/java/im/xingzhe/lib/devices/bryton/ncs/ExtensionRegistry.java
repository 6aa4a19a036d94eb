/*
 * Keeps one process-wide table from component name to an entry holding that extension's session
 * and its latest notification. The table is filled once, when the first getInstance call queries
 * the services answering the extension action, and it keeps them in query order. Sessions report
 * notifications through onNotification, which stores them and tells every registered listener
 * which component changed.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The extension services installed (those answering {@link NotificationExtension#SERVICE_ACTION})
 * and the last notification each has sent.
 */
public class ExtensionRegistry {

    public interface RegistryListener {
        void onExtensionsChanged(ComponentName name);
    }

    public static class ExtensionEntry {
        public final ExtensionSession extension;
        /**
         * Replaced by each onNotification; null until the extension sends one.
         */
        public Notification2 notification;

        ExtensionEntry(ExtensionSession extension) {
            this.extension = extension;
        }
    }

    private static ExtensionRegistry instance;

    private final Map<ComponentName, ExtensionEntry> entries = new LinkedHashMap<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ExtensionRegistry getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used for the package query. Later calls get the
            // same table, so services installed after that are not listed.
            instance = new ExtensionRegistry(context);
        }
        return instance;
    }

    private ExtensionRegistry(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(NotificationExtension.SERVICE_ACTION), 0);
        for (ResolveInfo info : services) {
            ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            entries.put(name, new ExtensionEntry(new ExtensionSession(this, name)));
        }
    }

    public synchronized Collection<ExtensionEntry> getEntries() {
        // Copies let callers iterate without holding the lock; the entries inside are shared, not
        // copied.
        return new ArrayList<>(entries.values());
    }

    public synchronized Collection<ComponentName> getComponents() {
        return new ArrayList<>(entries.keySet());
    }

    synchronized ExtensionSession getSession(ComponentName name) {
        ExtensionEntry entry = entries.get(name);
        return entry != null ? entry.extension : null;
    }

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    void onNotification(ExtensionSession session, Notification2 notification) {
        synchronized (this) {
            ExtensionEntry entry = entries.get(session.component);
            // Notifications from a component not in the table are dropped without telling
            // listeners.
            if (entry == null) {
                return;
            }
            entry.notification = notification;
        }
        // Listeners run outside the lock, and the copy-on-write list lets a listener be added or
        // removed during this loop.
        for (RegistryListener listener : listeners) {
            listener.onExtensionsChanged(session.component);
        }
    }
}
