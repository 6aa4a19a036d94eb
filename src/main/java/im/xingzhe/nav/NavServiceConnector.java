/*
 * Binds to the navigation service and passes start requests to it through the NavigationService2
 * binder interface, with one connector shared per process. Each start method calls the service at
 * once when already bound; otherwise it binds and stores a single pending action that
 * onServiceConnected runs after registering every listener in the list, so a second start before
 * connection replaces the first. Listeners are kept in a local list and registered on the service
 * whenever a binder is present, and the internal callback unbinds everything when the service
 * reports onStop.
 */
package im.xingzhe.nav;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import im.xingzhe.App;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.service.NavigationService;
import im.xingzhe.service.NavigationService2;
import im.xingzhe.service.NavigationServiceCallback;

import java.util.LinkedList;

public class NavServiceConnector {

    private static NavServiceConnector instance;

    /**
     * Non-null from onServiceConnected until onServiceDisconnected or unbindNavService.
     */
    private NavigationService2 service;
    /**
     * Survives rebinding; every entry is registered again on each new connection.
     */
    private LinkedList<NavigationServiceCallback> listeners;
    private ServiceConnection connection;
    /**
     * Holds at most one request; each unbound start overwrites it and unbindNavService discards
     * it.
     */
    private Runnable pendingAction;

    private NavigationServiceCallback.Stub callback = new NavigationServiceCallback.Stub() {
        @Override
        public void onStart() throws RemoteException {

        }

        @Override
        public void onStop() throws RemoteException {
            // A service-side stop unregisters all listeners and releases the binding here too.
            unbindNavService();
        }

        @Override
        public void onStatusChanged(int oldStatus) throws RemoteException {

        }

        @Override
        public void onPrompt(int event, String eventDesc, double remains) throws RemoteException {

        }

        @Override
        public void onStepEnter(RouteStep currentStep) throws RemoteException {

        }

        @Override
        public void onStepLeave(RouteStep previousStep) throws RemoteException {

        }
    };

    private NavServiceConnector() {
        listeners = new LinkedList<>();
    }

    public static NavServiceConnector getInstance() {
        if (instance == null) {
            instance = new NavServiceConnector();
        }
        return instance;
    }

    /**
     * 检查导航服务是否正在运行。
     */
    public boolean isNavigating() {
        // Returns false when unbound or when the remote call fails.
        if (service != null) {
            try {
                return service.isNavigating();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void startFromFile(final String path, boolean playVoice) {
        if (isBound()) {
            try {
                service.setVoicePrompt(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Intent serviceIntent = new Intent(App.getInstance(), NavigationService.class);
            serviceIntent.putExtra("play_voice", playVoice);
            // onServiceConnected arrives later on the main thread, so the action assigned just
            // after bindNavService is in place when it runs, provided this is called on the main
            // thread.
            bindNavService(serviceIntent);

            pendingAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        service.setVoicePrompt(path);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    public void startFromLushu(final long lushuId, boolean playVoice) {
        if (isBound()) {
            try {
                service.setRefreshInterval(lushuId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Intent serviceIntent = new Intent(App.getInstance(), NavigationService.class);
            serviceIntent.putExtra("play_voice", playVoice);
            bindNavService(serviceIntent);

            pendingAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        service.setRefreshInterval(lushuId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Both fields are needed: after onServiceDisconnected the connection remains but service is
     * null, so the next start rebinds.
     */
    private boolean isBound() {
        return service != null && connection != null;
    }

    public void startRoute(final Route route, boolean playVoice) {
        if (isBound()) {
            try {
                service.setRoute(route);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Intent serviceIntent = new Intent(App.getInstance(), NavigationService.class);
            serviceIntent.putExtra("play_voice", playVoice);
            bindNavService(serviceIntent);
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        service.setRoute(route);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    private void bindNavService(Intent serviceIntent) {

        // Added before binding so the internal callback is among the listeners registered on
        // connect.
        addListener(callback);
        if (connection != null) {
            // Any earlier binding is released before the connection is replaced.
            App.getInstance().unbindService(connection);
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                // A null binder leaves service unset and the pending action waiting.
                if (iBinder == null) {
                    return;
                }
                // 初始化导航服务接口
                service = NavigationService2.NavigationServiceStub.asInterface(iBinder);
                // 注册所有监听器
                for (NavigationServiceCallback listener : listeners) {
                    try {
                        service.registerListener(listener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // 处理事务
                if (pendingAction != null) {
                    // Runs once after listeners are registered, so callbacks for the started
                    // navigation reach them.
                    pendingAction.run();
                    pendingAction = null;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                service = null;
            }
        };
        App.getInstance().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing unless a service is present; even if stopNavigating fails, the binding is
     * released and the pending action dropped, while other listeners stay in the list for the next
     * bind.
     */
    public void unbindNavService() {
        if (service != null) {
            try {
                for (NavigationServiceCallback listener : listeners) {
                    try {
                        service.unregisterListener(listener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                service.stopNavigating();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            pendingAction = null;
            App.getInstance().unbindService(connection);
            service = null;
            connection = null;
            removeListener(callback);
        }
    }

    /**
     * Adds to the list only once, but registers on the service on every call while bound; returns
     * true only when that remote registration succeeds.
     */
    public boolean addListener(NavigationServiceCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (isBound()) {
            try {
                service.registerListener(listener);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unregisters remotely only while bound; otherwise only the local list changes.
     */
    public void removeListener(NavigationServiceCallback listener) {
        listeners.remove(listener);
        if (isBound()) {
            try {
                service.unregisterListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
