/*
 * Sends route ("Lushu") navs to a Sprint device, one nav at a time, through the sync framework of
 * SprintNavDevice. startSync loads the current Lushu's route on an io thread and checks it. It
 * then exports the route to a file and hands the file to the running SyncTask through saveFitFile.
 * advance decides whether the base class moves on to the next nav. syncNav is a second entry point
 * that exports a given section of a route. A processing dialog covers each export; the dialog can
 * be cancelled only in syncNav, and every outcome is reported through the optional
 * SprintNavigationView from getSyncContext.
 */
package im.xingzhe.mvp.presetner;

import android.content.DialogInterface;
import android.support.annotation.StringRes;

import im.xingzhe.R;
import im.xingzhe.devices.sync.SprintSession;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncService;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.lib.devices.sprint.base2.SprintNavDevice;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.lib.devices.sprint.view.SprintNavView;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.repository.LushuRouteLoader;
import im.xingzhe.mvp.contract.RouteLushuSource;
import im.xingzhe.mvp.view.compare.SprintViews;
import im.xingzhe.nav.json.Route;
import im.xingzhe.service.AppSyncService;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SprintNavigationSyncPresenterImpl extends SprintNavDevice {

    /**
     * In startSync, a route with more steps than this is rejected with
     * SprintRouteTooLongException. In syncNav, the same limit is passed to loadRouteSection.
     */
    private static final int MAX_ROUTE_STEPS = 400;
    /**
     * The point limit is passed to both route loaders, loadRouteForLushu and loadRouteSection.
     */
    private static final int MAX_POINTS = 1024;

    /**
     * Loads routes for a Lushu, trims them to a section, and exports them to device files. All of
     * these return Observables.
     */
    private RouteLushuSource routeProcessor = new LushuRouteLoader();

    public SprintNavigationSyncPresenterImpl(SprintNavView view) {
        super(view);
    }

    @Override
    protected void startSync(NavSyncState navSyncState) {
        Lushu lushu = null;
        // The current nav is the entry at the state's index. A nav that is not a Lushu makes
        // startSync return without loading or showing anything.
        SprintNav nav = navSyncState.getNavs()[navSyncState.getIndex()];
        if (nav instanceof Lushu) {
            lushu = (Lushu) nav;
        }

        if (lushu == null) {
            return;
        }

        final Lushu target = lushu;
        // The sync context may be absent, so every view call below is guarded by a null check.
        final SprintViews.SprintNavigationView navView =
                (SprintViews.SprintNavigationView) getSyncContext();

        if (navView != null) {
            navView.hideSyncProgress();
            // This processing dialog has no cancel listener, so unlike syncNav the load cannot be
            // unsubscribed from here.
            navView.showMessageRes(R.string.dialog_content_processing, null);
        }

        routeProcessor.loadRouteForLushu(lushu, MAX_POINTS)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Route, Observable<String>>() {
                    @Override
                    public Observable<String> call(Route route) {
                        // A null route becomes a parse-failure exception carrying a string
                        // resource. For example, a route with 401 steps exceeds 400 and becomes
                        // SprintRouteTooLongException carrying the route, so onError can hand it
                        // back to the view.
                        if (route == null) {
                            return Observable.error(
                                    new SprintNavigationException(R.string.device_sprint_nav_failed_to_parse_lushu));
                        } else if (route.getAllSteps().size() > MAX_ROUTE_STEPS) {
                            // the device cannot take this many steps; the view offers to shorten the route
                            return Observable.error(new SprintRouteTooLongException("Route step beyond limit !", route));
                        }
                        return routeProcessor.exportRoute(route, target);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress and the dialog are always cleared first. A parse failure then
                        // shows its own message, and a too-long route goes back to the view with
                        // the nav. Any other error, including an export failure, shows the generic
                        // sync failure.
                        if (navView != null) {
                            navView.hideSyncProgress();
                            navView.dismissDialog();
                            if (e instanceof SprintNavigationException) {
                                int messageResId = ((SprintNavigationException) e).messageResId;
                                navView.showToastRes(messageResId);
                            } else if (e instanceof SprintRouteTooLongException) {
                                Route tooLongRoute = ((SprintRouteTooLongException) e).route;
                                navView.onNavSelected(target, tooLongRoute);
                            } else {
                                navView.showToastRes(
                                        R.string.str_sync_failed);
                            }
                        }
                    }

                    @Override
                    public void onNext(String filePath) {
                        saveFile(filePath);
                    }

                    private void saveFile(String filePath) {
                        // The Lushu's server id becomes the device file id, which matches the id
                        // that loadNav looks up.
                        saveFitFile(target.getServerId(), filePath);
                    }
                });
    }

    @Override
    protected SprintNav loadNav(long serverId) {
        // Looks the nav up by server id in the Lushu table, and no other nav type.
        return Lushu.getByServerId(serverId);
    }

    @Override
    protected boolean advance(NavSyncState navSyncState, boolean syncSuccess) {
        // A missing view returns false, so the sequence stops without any message.
        final SprintViews.SprintNavigationView navView =
                (SprintViews.SprintNavigationView) getSyncContext();
        if (navView == null) {
            return false;
        }

        // A failed nav stops the whole sequence, and the later navs are not attempted.
        if (!syncSuccess) {
            navView.showToastRes(R.string.str_sync_failed);
            navView.hideSyncProgress();
            return false;
        }

        // continue with the next nav until all of them are synced
        int nextIndex = navSyncState.getIndex() + 1;
        // For example, with 3 navs at index 2, the next index is 3, which is not below 3: the
        // success toast shows and the sequence ends. At index 0, the next index 1 is below 3, so
        // it returns true and the sequence continues.
        if (nextIndex >= navSyncState.getCount()) {
            navView.showToastRes(R.string.str_sync_success);
            navView.hideSyncProgress();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getGroupKey() {
        // Uses the SprintSession class name as the group key.
        return SprintSession.class.getName();
    }

    @Override
    public void syncNav(SprintNav nav, Object routeObject) {
        // Both arguments must have the expected types, a Lushu and a Route. Otherwise the method
        // returns silently, with no dialog or error message.
        final Lushu target = nav instanceof Lushu ? (Lushu) nav : null;
        final Route route = routeObject instanceof Route ? (Route) routeObject : null;

        if (target == null || route == null) {
            return;
        }


        // The view is read before subscribing and used for the rest of the call.
        final SprintViews.SprintNavigationView navView =
                (SprintViews.SprintNavigationView) getSyncContext();

        // There is no subscribeOn here, unlike startSync. The load runs on the caller's thread
        // unless loadRouteSection switches threads itself.
        Subscription subscription = routeProcessor.loadRouteSection(route, MAX_ROUTE_STEPS, MAX_POINTS)
                    .flatMap(new Func1<Route, Observable<String>>() {
                    // Each section the loader emits is exported for the same target Lushu, and
                    // each resulting file path goes through saveFitFile.
                    @Override
                    public Observable<String> call(Route route) {
                        return exportRouteFor(route);
                    }

                    private Observable<String> exportRouteFor(Route route) {
                        return routeProcessor.exportRoute(route, target);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors here close the dialog and show the failure toast.
                        e.printStackTrace();
                        if (navView != null) {
                            navView.hideSyncProgress();
                            navView.dismissDialog();
                            navView.showToastRes(R.string.str_sync_failed);
                        }
                    }

                    @Override
                    public void onNext(String filePath) {
                        saveFile(filePath);
                    }

                    private void saveFile(String filePath) {
                        saveFitFile(target.getServerId(), filePath);
                    }
                });

        // The dialog is opened after the subscription exists, so cancelling it unsubscribes the
        // load and export. After that, no result reaches saveFitFile.
        if (navView != null) {
            navView.hideSyncProgress();
            navView.showMessageRes(R.string.dialog_content_processing, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    subscription.unsubscribe();
                }
            });
        }
    }

    /**
     * Hands the exported file to the current sync task and returns whether the task accepted it.
     * With no task, the result is false and the failure toast shows.
     */
    private boolean saveFitFile(long navId, String filePath) {
        // The state is read before any view call, because its index and count set the progress
        // shown after a successful attach.
        NavSyncState navState = getNavSyncState();

        SprintViews.SprintNavigationView navView = (SprintViews.SprintNavigationView)
                getSyncContext();

        SyncTask syncTask = getTask();

        boolean saved = false;

        if (syncTask != null) {
            FitDeviceFile file = new FitDeviceFile();
            file.setId(navId);
            file.setPath(filePath);
            // A FitDeviceFile with the nav id and path is attached to the task, and the call's
            // boolean result decides whether the UI shows progress or failure.
            saved = syncTask.attachManager(file);
        }

        // With no view, only the result is returned, and no UI is touched.
        if (navView == null) {
            return saved;
        }

        navView.dismissDialog();

        if (saved) {
            // The progress shown counts the current nav as done. For example, index 0 of 3 shows 1
            // of 3.
            navView.updateNavProgress(navState.getIndex() + 1,
                    navState.getCount(), 0, true);
        } else {
            navView.hideSyncProgress();
            navView.showToastRes(R.string.str_sync_failed);
        }

        return saved;
    }

    @Override
    public Class<? extends SyncService> getServiceClass() {
        // Tells the sync framework which service class runs the sync.
        return AppSyncService.class;
    }

    /**
     * Carries a string resource id, so onError can show a specific message for this failure.
     */
    private static class SprintNavigationException extends RuntimeException {

        private @StringRes int messageResId;

        private SprintNavigationException(@StringRes int messageResId) {
            this.messageResId = messageResId;
        }
    }

    /**
     * Carries the rejected route, so the view can offer it for shortening and later pass a section
     * back through syncNav.
     */
    private static class SprintRouteTooLongException extends RuntimeException {
        Route route;
        private SprintRouteTooLongException(String msg, Route route) {
            super(msg);
            this.route = route;
        }
    }
}
