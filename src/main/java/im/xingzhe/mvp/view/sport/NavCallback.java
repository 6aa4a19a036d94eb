/*
 * Forwards navigation-service callbacks to a map control fragment, posting each one to the
 * fragment's main handler because binder callbacks can arrive on a binder thread. Only a weak
 * reference to the fragment is kept, and an event is dropped when that reference has been cleared.
 */
package im.xingzhe.mvp.view.sport;

import android.os.RemoteException;

import im.xingzhe.nav.NavServiceConnector;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.service.NavigationServiceCallback;

import java.lang.ref.WeakReference;

class NavCallback extends NavigationServiceCallback.Stub {

    private WeakReference<MapControlFragment> fragmentRef;

    NavCallback(MapControlFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onStart() throws RemoteException {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            // The posted runnable holds the fragment strongly, so the fragment is still updated
            // even if the weak reference clears before the runnable runs.
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Navigation start maps to nav mode 4, and stop maps to nav mode 1.
                    fragment.setNavMode(4);
                }
            });
        }
    }

    @Override
    public void onPrompt(final int type, final String msg, final double distance) throws RemoteException {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.updateNavInfo(type, msg, distance);
                }
            });
        }
    }

    @Override
    public void onStepEnter(RouteStep step) throws RemoteException {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Entering a step sets the nav yaw flag and leaving a step clears it; the step
                    // object itself is not used.
                    fragment.setNavYaw(true);
                }
            });
        }
    }

    @Override
    public void onStepLeave(RouteStep step) throws RemoteException {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.setNavYaw(false);
                }
            });
        }
    }

    @Override
    public void onStop() throws RemoteException {
        // Unbinding runs on the calling thread and before the fragment check, so it happens even
        // when the fragment is gone.
        NavServiceConnector.getInstance().unbindNavService();
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.setNavMode(1);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(final int status) throws RemoteException {
        final MapControlFragment fragment = fragmentRef.get();
        if(fragment != null) {
            fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The service's raw status value is passed straight to the fragment's setMode
                    // with no mapping.
                    fragment.setMode(status);
                }
            });
        }
    }

}
