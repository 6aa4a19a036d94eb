/*
 * Drives a sport dashboard screen. On resume it joins the device-state listeners, reads the saved
 * sport type and pushes a fresh BLE connection snapshot to the SportView. showLoading loads the
 * watch-face displays for that sport type, refreshing them from the shop source when the local
 * list is shorter than the source's version number, and hideLoading looks up the user's last
 * workout that has track points. The sportView field is shared by every callback and is cleared by
 * stop and destroy, so each use checks it for null first. Device connection changes refresh
 * bleState and report analytics events, and removeItemAt stores a new sport type and republishes
 * its data types through checkPermission.
 */
package im.xingzhe.mvp.presetner;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.manager.DeviceManager2;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.model.sport.ISportContext;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.repository.WatchFacePresenter;
import im.xingzhe.mvp.contract.ShopSource;
import im.xingzhe.mvp.view.sport.SportView;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DashboardPresenter extends SportPresenterImpl implements DeviceStateListener, im.xingzhe.mvp.presetner.compare.SportPresenter {

    private static final String TAG = "DashboardPresenter";

    private SportView sportView;
    private ShopSource dashboardModel;
    /**
     * Starts as an empty state, so getBleState and refreshBleState have an object before the first
     * resume replaces it.
     */
    private BleConnectionState bleState = new BleConnectionState();
    /**
     * Defaults to 3, the same default resume uses when "key_sport_type" is missing. It selects the
     * faces loaded, the cached faces in setAutoLock, the data types in checkPermission, and the
     * default face in getItemAt.
     */
    private int sportType = 3;

    public DashboardPresenter(SportView mView, ISportContext context) {
        super(mView);
        this.sportView = mView;
        // All watch-face loading, version checks and lookups below go through this source, built
        // from the sport context.
        this.dashboardModel = new WatchFacePresenter(context);
    }

    @Override
    public void resume() {
        super.resume();
        // The listener is added on every resume and removed in pause (and stop).
        DeviceServiceLocator.addListener(this);

        // Sets the inherited sportState to 1 when the remote service reports a sport in progress
        // and to 0 otherwise, inside the block handed to runWhenConnected.
        RemoteServiceManager.getInstance().runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (RemoteServiceManager.getInstance().isSporting()) {
                    sportState = 1;
                } else {
                    sportState = 0;
                }
            }
        });

        // Reads the key that removeItemAt writes, so a sport type chosen earlier is restored here.
        sportType = ((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getInt("key_sport_type", 3);
        // bleState is rebuilt from the current device manager on each resume and handed to the
        // screen, which heard no connection changes while paused.
        bleState = new BleConnectionState(DeviceConfig.getDeviceManager());
        if (sportView != null) {
            sportView.showBleState(bleState);
        }
    }

    @Override
    public void showEmpty() {
        // Runs refreshBleState through DeviceManager2.post instead of on the caller's thread.
        DeviceManager2.post(new Runnable() {
            @Override
            public void run() {
                refreshBleState();
            }
        });
    }

    @Override
    public void clearMap() {
        super.clearMap();
    }

    @Override
    public void onMapReady() {
        super.onMapReady();
    }

    @Override
    public void stop() {
        super.stop();
        // Clearing sportView before destroy makes any subscription callback still pending skip the
        // view.
        this.sportView = null;
        destroy();
        // Undoes the addListener from resume.
        DeviceServiceLocator.removeListener(this);
    }

    /**
     * The counterpart of resume: the screen stays joined, so the display points and the stop's
     * finish screen still reach it after the next resume.
     */
    @Override
    public void pause() {
        // Calls the superclass stop rather than this class's stop, so sportView stays set and
        // destroy does not run.
        super.stop();
        DeviceServiceLocator.removeListener(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.sportView = null;
    }

    /**
     * Loads faces for the current sportType and night mode. On the main thread it shows them and
     * calls checkPermission. The subscription is kept through addSubscription.
     */
    @Override
    public void showLoading() {
        // 载入手表皮肤
        Subscription shopItems = dashboardModel.loadShopItems(
                App.getInstance().getCurrentUserId(),
                sportType,
                AppSettings.getInstance().isNightMode()
        )
                .flatMap(new Func1<List<SportDisplay>, Observable<List<SportDisplay>>>() {
                    @Override
                    public Observable<List<SportDisplay>> call(List<SportDisplay> displays) {
                        // The local list is treated as stale when a logged-in user has fewer
                        // displays than the shop version. For example, with 5 displays and version
                        // 7, checkShopItem runs with 7 and the faces are then reloaded.
                        int shopVersion = dashboardModel.getShopVersion();
                        if (App.getInstance().isLoggedIn() && displays.size() < shopVersion) { // 手表皮肤过时
                            return dashboardModel.checkShopItem(
                                    App.getInstance().getCurrentUserId(),
                                    shopVersion,
                                    AppSettings.getInstance().isNightMode()
                            )
                                    .flatMap(new Func1<Boolean, Observable<List<SportDisplay>>>() {
                                        @Override
                                        public Observable<List<SportDisplay>> call(Boolean aBoolean) {
                                            // The reload runs whatever Boolean checkShopItem
                                            // emitted, so a false result still triggers a fresh
                                            // loadShopItems.
                                            return dashboardModel.loadShopItems(
                                                    App.getInstance().getCurrentUserId(),
                                                    sportType,
                                                    AppSettings.getInstance().isNightMode()
                                            );
                                        }
                                    });
                        }
                        // A logged-out user, or a list at least as long as the version, passes
                        // through unchanged.
                        return Observable.just(displays);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SportDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the view receives nothing.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<SportDisplay> displays) {
                        if (sportView != null) {
                            sportView.showFaces(displays);
                        }
                        // Runs for every emitted list, even when sportView is already null.
                        checkPermission();
                    }
                });
        addSubscription(shopItems);
    }

    @Override
    public void setAutoLock(boolean lock) {
        // Flips the cached night mode according to lock, then reads the cached faces for sportType
        // and shows them together with the lock flag.
        WatchFacesCache.reverseNightMode(lock);
        List<SportDisplay> watchFace = WatchFacesCache.getWatchFace(sportType);
        if (sportView != null) {
            sportView.showFacesWithFlag(watchFace, lock);
        }
    }

    @Override
    public void hideLoading() {
        Subscription lastWorkout = Observable.just(AppSettings.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Workout>>() {
                    @Override
                    public Observable<Workout> call(Integer userId) {
                        final Workout lastByUser = Workout.getLastByUser(userId);
                        // Emits null both when the user has no workout and when the last workout
                        // has zero track points, so showWorkout must accept null.
                        if (lastByUser == null || Trackpoint.getCountByWorkout(lastByUser.getId()) <= 0L) {
                            return Observable.just(null);
                        }
                        return Observable.just(lastByUser);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Workout>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Workout workout) {
                        if (sportView != null) {
                            sportView.showWorkout(workout);
                        }
                    }
                });
        addSubscription(lastWorkout);
    }

    @Override
    public void saveState() {
        // 只有当Service进程启动后才能进行初始化
        RemoteServiceManager.getInstance().runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // When sporting, resumes the remote display timer and reports state 1. Otherwise
                // it reports 2, where resume uses 0, and both branches pass the value to
                // showLoadingError.
                boolean isSporting = RemoteServiceManager.getInstance().isSporting();
                BikeLogger.logVerbose(TAG, "checkSportState, isSporting = " + isSporting);
                if (isSporting) {
                    RemoteServiceManager.getInstance().resumeDisplayTimer();
                    sportState = 1;
                    if (sportView != null) {
                        sportView.showLoadingError(sportState);
                    }
                } else {
                    sportState = 2;
                    if (sportView != null) {
                        sportView.showLoadingError(sportState);
                    }
                }
            }
        });
    }

    @Override
    public void removeItemAt(int position) {
        // The position is taken as the new sport type and saved under the key resume reads. Faces
        // are not reloaded here; only the data types are republished.
        sportType = position;
        RemoteSharedPrefs.getInstance().putValue("key_sport_type", position);
        checkPermission();
    }

    @Override
    public void checkPermission() {
        // Gets the counts for the current sportType and writes the int array into remote prefs as
        // the sport data types.
        int[] shopCounts = dashboardModel.getShopCounts(sportType);
        RemoteSharedPrefs.getInstance().setSportDataTypes(shopCounts);
    }

    @Override
    public int getItemCount() {
        // Returns the current sportType.
        return sportType;
    }

    @Override
    public BleConnectionState getBleState() {
        return bleState;
    }

    @Override
    protected void onDisplayPoint(DisplayPoint point) {
        // The superclass handles the point first, then it is forwarded to the view.
        super.onDisplayPoint(point);
        if (sportView != null) {
            sportView.showPoint(point);
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice device, int state, int previousState) {
        // State 4 only refreshes the BLE state. State 2 also reports the connected device type,
        // and every other state is ignored.
        switch (state) {
            case 4:
                refreshBleState();
                break;
            case 2:
                refreshBleState();
                reportDeviceConnected(device.getType());
                break;
            default:
                // do nothing
        }
    }

    private void refreshBleState() {
        // Calls refreshState on the existing bleState, the same reference getBleState returns,
        // rather than building a new object as resume does.
        bleState.refreshState(DeviceConfig.getDeviceManager());
        if (sportView != null) {
            sportView.showBleState(bleState);
        }
    }

    private void reportDeviceConnected(int deviceType) {
        // Each matched device type sends one Umeng event with value 1 and no attributes. Types 3
        // and 16 share an event, and any other type sends nothing.
        if (deviceType == 2) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_sd_ca_connected", null, 1);
        } else if (deviceType == 3
                || deviceType == 16) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_sd_hr_connected", null, 1);
        } else if (deviceType == 5) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_sd_x1_connected", null, 1);
        } else if (deviceType == 6) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_sd_qi_connected", null, 1);
        } else if (deviceType == 1) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_sd_bc_connected", null, 1);
        }
    }

    @Override
    public SportDisplay getItemAt(int index) {
        // Index 0 picks a default face by sportType: 1 maps to 4, 2 maps to 3, and anything else
        // maps to 1, so the default sport type 3 gives shop type 1.
        if (index == 0) { // 默认显示皮肤
            int shopType;
            switch (sportType) {
                case 1:
                    shopType = 4;
                    break;
                case 2:
                    shopType = 3;
                    break;
                default:
                    shopType = 1;
                    break;
            }
            return dashboardModel.getShopItem(shopType, AppSettings.getInstance().isNightMode());
        }
        // Any other index goes to findShopItem as given, together with the night-mode flag.
        return dashboardModel.findShopItem(index, AppSettings.getInstance().isNightMode());
    }
}
