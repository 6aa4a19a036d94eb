/*
 * Backs the personal page. It loads the logged-in user and merges the fresh copy into the cached
 * user and settings, and that copy decides whether the ad banner and the mine banner are shown.
 * The fields user, isVisible, showDistanceBanner and loopSubscription are shared: load and
 * clearBanners mark the page visible or hidden, and startUserInfoLoop polls every 60 s only while
 * the page is visible and the active ad carries the distance_total action. It also checks
 * Bluetooth readiness, loads the current month's stats, fetches missing devices on a background
 * thread and pushes changed segment settings.
 */
package im.xingzhe.mvp.presetner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.MineBanner;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.UserSettings;
import im.xingzhe.mvp.presetner.compare.BannerPresenter;
import im.xingzhe.mvp.presetner.compare.FavoriteView;
import im.xingzhe.mvp.repository.AdBannerRepository;
import im.xingzhe.mvp.repository.ProPermsRepository;
import im.xingzhe.mvp.repository.ServerRepository;
import im.xingzhe.mvp.contract.AdBannerSource;
import im.xingzhe.mvp.contract.DeviceSource;
import im.xingzhe.mvp.view.compare.BannerView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.util.BikeLogger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MinePresenter extends BasePresenter2 implements BannerPresenter, FavoriteView {
    private static final String TAG = "MinePresenter";

    /**
     * loadLocalAdBanner and onAdBannerClick read and write under this same key, which is how a
     * clicked banner stays hidden.
     */
    private static final String AD_BANNER_KEY = "mine_ad_banner";
    /**
     * True between load and clearBanners; the polling loop starts only while it is set.
     */
    private boolean isVisible;

    private BannerView view;

    private DeviceSource mineModel;
    private AdBannerSource adBannerModel;
    private ProPermsRepository proPermsModel;

    private User user;
    /**
     * The current user request, single or polling. startUserInfoLoop, clearBanners and
     * onAdBannerClick each cancel it first.
     */
    private Subscription loopSubscription;

    /**
     * Set by stopAutoScroll and consumed once by the next mergeUserState, which then stores
     * whether the user lacks a phone number.
     */
    private boolean mobileBindTipPending;
    /**
     * True only while the shown ad's action is distance_total; cleared when that ad is hidden or
     * clicked.
     */
    private boolean showDistanceBanner;

    public MinePresenter(BannerView view) {
        this.view = view;
        this.mineModel = new ServerRepository();
        this.adBannerModel = new AdBannerRepository();
        this.proPermsModel = new ProPermsRepository();
    }

    @Override
    public void load() {
        isVisible = true;
        // When the page returns with the distance banner active, the poll restarts with its first
        // request at once; otherwise nothing reloads here.
        if (showDistanceBanner && user != null) {
            startUserInfoLoop(true, true, user.getUid());
        }
    }

    @Override
    public void clearBanners() {
        isVisible = false;
        if (loopSubscription != null) {
            BikeLogger.logInfo(TAG, "cancel loop request");
            cancelSubscription(loopSubscription);
        }
    }

    @Override
    public boolean isBannerShown(int type) {
        DeviceHub deviceManager = DeviceConfig.getDeviceManager();
        // Returns false when no device hub exists.
        return deviceManager != null && deviceManager.hasConnectedDevice(type);
    }

    @Override
    public boolean isEmpty() {
        App context = App.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){ /* BLE需研究目前是否需要API18(android 4.3)及以上 */
            // The two results are combined with bitwise OR. PERMISSION_GRANTED is 0 and
            // PERMISSION_DENIED is -1, so the result equals GRANTED only when both are granted,
            // while 0 | -1 gives -1.
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                    | ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN))
                    != PackageManager.PERMISSION_GRANTED) {
                this.view.showToastRes(R.string.device_no_permissions);
            } else {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    this.view.showToastRes(R.string.device_bluetooth_not_supported);
                } else if (adapter.isEnabled()) {
                    return true;
                } else {
                    // Requesting that Bluetooth be enabled still returns false; true comes only
                    // from an adapter that is already enabled.
                    context.requestEnableBluetooth();
                }
            }
        } else {
            this.view.showToastRes(R.string.device_android_version_lower_than_4_3);
        }

        return false;
    }

    @Override
    public void startAutoScroll() {
        // Without a logged-in user only onLoadFinished is called.
        if (App.getInstance().isLoggedIn()) {
            user = App.getInstance().getCurrentUser();

            proPermsModel.loadProPerms()
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<ProPerms>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ProPerms proPerms) {
                            onProPermsLoaded(proPerms);
                        }

                        public void onProPermsLoaded(ProPerms proPerms) {

                        }
                    });

            // A single request (loop false). Its user feeds mergeUserState and the banner checks,
            // and its completion ends the view's loading state.
            startUserInfoLoop(false, false, user.getUid());

            checkBleDevices();

            LevelManager.getInstance().refreshLevelHP();

            // Loads the device code with a null name and passes it to the view through
            // onHeatRecordsLoaded.
            onNameChanged(null);
        } else {
            this.view.onLoadFinished();
        }
    }

    @Override
    public void removeBanner(int type) {
        // Builds a [start, end) range for the current local month. Calendar.set keeps the zeroed
        // time fields from createUtcCalendar, and a month of 12 rolls over, so for December the
        // end becomes January 1 of the next year.
        Calendar calendar = Calendar.getInstance();
        int year= calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        Calendar utcCalendar = createUtcCalendar();
        // 本月初0:0:0
        utcCalendar.set(year, month, 1);
        long start = utcCalendar.getTimeInMillis();
        // 下月初0:0:0
        utcCalendar.set(year, month+1, 1);
        long end = utcCalendar.getTimeInMillis();
        addSubscription(mineModel.loadUserStats(0, type, start, end)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On error the view is still given 0 and 0, so a failed load still updates
                        // it.
                        view.onMonthStatsLoaded(0, 0);
                    }

                    @Override
                    public void onNext(Object[] obj) {
                        onStatsLoaded(obj);
                    }

                    public void onStatsLoaded(Object[] obj) {
                        // The first element is cast to a Double and the second to a Long, so the
                        // source must put those types there; anything else throws
                        // ClassCastException.
                        view.onMonthStatsLoaded((double)obj[0], (long)obj[1]);
                    }
                }));
    }

    // Calendar whose time of day is local midnight
    private Calendar createUtcCalendar() {
        // Starts at epoch 0 and subtracts the zone and DST offsets. At UTC+8, epoch 0 reads 08:00
        // local, and moving back 8 hours leaves the fields at 00:00:00.000.
        Calendar utcCal = Calendar.getInstance();
        utcCal.setTimeInMillis(0L);
        utcCal.add(Calendar.MILLISECOND, -(utcCal.get(Calendar.ZONE_OFFSET) + utcCal.get(Calendar.DST_OFFSET)));
        return utcCal;
    }

    @Override
    public void setFavorite(long id, boolean favorite) {

    }

    /**
     * Both banner overloads hand the banner to IntentJumper.openBanner with the caller's context.
     */
    @Override
    public void showAdBanner(Context context, ADBanner data) {
        IntentJumper.openBanner(context, data);
    }

    @Override
    public void showMineBanner(Context context, MineBanner data) {
        IntentJumper.openBanner(context, data);
    }

    @Override
    public void onAdBannerClick(final ADBanner ad) {
        // A click stops the poll and the distance banner, then stores the ad with status 0. The
        // next loadLocalAdBanner then hides this ad until the server sends a different down time.
        if (loopSubscription != null) {
            BikeLogger.logInfo(TAG, "cancel loop request");
            cancelSubscription(loopSubscription);
        }
        if (showDistanceBanner) {
            showDistanceBanner = false;
        }

        ad.setStatus(0);
        addSubscription(adBannerModel.saveAdBanner(AD_BANNER_KEY, ad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ADBanner>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        BikeLogger.logException("mine", "save close local ad banner error", e);
                    }

                    @Override
                    public void onNext(ADBanner ad) {
                        onBannerSaved(ad);
                    }

                    public void onBannerSaved(ADBanner ad) {

                    }
                }));
    }

    @Override
    public void stopAutoScroll() {
        // Only arms the one-time phone check that the next mergeUserState performs and clears.
        mobileBindTipPending = true;
    }


    private void showMineBanner(final User user) {
        MineBanner banner = user.getMineBanner();
        if (banner != null) {
            // Times are compared in seconds, and both bounds are strict. With an on time of 100
            // and a down time of 200, now = 150 shows the banner and now = 200 hides it. The view
            // is not called at all when the user has no mine banner.
            long nowInS = System.currentTimeMillis() / 1000L;
            if (banner.getStatus() == 1 && banner.getOnTime() < nowInS && banner.getDownTime() > nowInS) {
                view.onMineBannerLoaded(true, banner);
            } else {
                view.onMineBannerLoaded(false, banner);
            }
        }
    }

    /**
     * Compares the server banner with the stored copy. It is shown only when active and either
     * nothing is stored, the stored copy has a different down time, or it is still status 1. A
     * stored copy with the same down time and another status hides it.
     */
    private void loadLocalAdBanner(final User user) {
        // Without an ad on the user, nothing is loaded and showDistanceBanner keeps its last
        // value.
        final ADBanner ad = user.getBanner();
        if (ad != null) {
            addSubscription(adBannerModel.loadAdBanner(AD_BANNER_KEY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ADBanner>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            BikeLogger.logException("mine", "load local ad banner error", e);
                        }

                        @Override
                        public void onNext(ADBanner adBanner) {
                            onLocalBannerLoaded(adBanner);
                        }

                        public void onLocalBannerLoaded(ADBanner localBanner) {
                            long nowInS = System.currentTimeMillis() / 1000L;
                            if (ad.getStatus() == 1 && ad.getOnTime() < nowInS && ad.getDownTime() > nowInS) {
                                if (localBanner == null || localBanner.getDownTime() != ad.getDownTime() || localBanner.getStatus() == 1) {
                                    view.onAdBannerLoaded(true, ad);
                                    // The shown server banner overwrites the stored copy, so the
                                    // next comparison is made against it.
                                    addSubscription(adBannerModel.saveAdBanner(AD_BANNER_KEY, ad).subscribe(new Subscriber<ADBanner>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            BikeLogger.logException("relation", "save mine ad banner", e);
                                        }

                                        @Override
                                        public void onNext(ADBanner ad) {
                                            onBannerSaved(ad);
                                        }

                                        public void onBannerSaved(ADBanner ad) {

                                        }
                                    }));
                                    ADBanner.BannerAction action = ad.getBannerAction();
                                    // The poll needs a known user and a visible page. With
                                    // immediately false the first request is 60 s away, and
                                    // because this runs for every user emission, each poll result
                                    // restarts that 60 s wait.
                                    showDistanceBanner = action != null && ("distance_total".equals(action.getAction()));
                                    if (MinePresenter.this.user != null && isVisible && showDistanceBanner) {
                                        startUserInfoLoop(false, true, MinePresenter.this.user.getUid());
                                    }

                                } else {
                                    view.onAdBannerLoaded(false, ad);
                                    showDistanceBanner = false;
                                }
                            } else {
                                view.onAdBannerLoaded(false, ad);
                                showDistanceBanner = false;
                            }
                        }
                    }));
        }
    }

    private void startUserInfoLoop(boolean immediately, boolean loop, final long userId) {
        // The earlier request is cancelled first, so only one user stream is held in
        // loopSubscription.
        if (loopSubscription != null) {
            BikeLogger.logInfo(TAG, "cancel loop request");
            cancelSubscription(loopSubscription);
        }

        Observable<User> observable = null;
        if (loop && isVisible && showDistanceBanner) {
            BikeLogger.logInfo(TAG, "start loop request");
            // interval ticks every 60 s, starting after 0 s or 60 s depending on immediately;
            // flatMap issues one loadUser per tick.
            observable = Observable.interval(immediately ? 0 : 60, 60, TimeUnit.SECONDS)
                    .flatMap(new Func1<Long, Observable<User>>() {
                        @Override
                        public Observable<User> call(Long aLong) {
                            return requestUserInfo(aLong);
                        }

                        public Observable<User> requestUserInfo(Long aLong) {
                            BikeLogger.logInfo(TAG, "loop request user info");
                            return mineModel.loadUser(userId);
                        }
                    });
        } else {
            // Outside the loop conditions a single loadUser runs, and its completion reaches
            // onLoadFinished.
            observable = mineModel.loadUser(userId);
        }

        if (observable != null) {
            loopSubscription = observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {
                            // The polling stream does not complete while the interval runs, so
                            // there onLoadFinished comes only from an error.
                            view.onLoadFinished();
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.onLoadFinished();
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(User user) {
                            onUserLoaded(user);
                        }

                        public void onUserLoaded(User user) {
                            // mergeUserState must run first: it compares the new red-dot values
                            // with the cached user before replacing it.
                            mergeUserState(user);
                            view.showUser(user);
                            loadLocalAdBanner(user);
                            showMineBanner(user);
                            syncUserSettings(user);

                            // 绑定俱乐部权限
                            BaseSharedPreference appSettings = (BaseSharedPreference) AppSettings.getInstance();
                            // The team-partner status is written as the club auth flag on every
                            // emission.
                            appSettings.putValue("key_main_club_auth", user.getTeamPartner().getStatus());
                        }
                    });
            addSubscription(loopSubscription);
        }
    }

    /**
     * One subscriber shared by every device lookup. A non-null device leads to refreshCalculator,
     * while errors and completion are ignored.
     */
    private Subscriber<Device> deviceSubscriber = new Subscriber<Device>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Device device) {
            onDeviceChanged(device);
        }

        public void onDeviceChanged(Device device) {
            if (device != null) {
                refreshCalculator();
            }
        }
    };

    /**
     * Does nothing unless both the cached user and the new user exist.
     */
    private void mergeUserState(final User user) {
        if (this.user != null && user != null) {
            // The new object takes the cached user's id, so save() writes it under that id.
            user.setId(this.user.getId());

            // 更新是否有新的优惠券标志位
            user.setCouponNew(user.getRedDotCoupon() != this.user.getRedDotCoupon());

            // 更新勋章红点标志位
            if (!AppSettings.getInstance().isShowNewMedal()) {
                // The medal flag is only ever raised here. If it is already set nothing changes;
                // otherwise it becomes true when the medal red-dot value differs from the cached
                // one.
                AppSettings.getInstance().setShowNewMedal(user.getRedDotMedal() == this.user.getRedDotMedal() ? false : true);
            }

            // The user is saved and cached before the settings below are copied from it; the
            // password setting becomes an empty string.
            user.save();
            this.user = user;
            // 更新缓存
            App.getInstance().setCurrentUser(user);

            if (mobileBindTipPending) {
                BaseSharedPreference appSettings = (BaseSharedPreference) AppSettings.getInstance();
                // Stores true when the new user has no phone number, then clears the pending flag,
                // so this runs once per stopAutoScroll.
                appSettings.putValue("showMobileBindTips", TextUtils.isEmpty(user.getPhone()));
                mobileBindTipPending = false;
            }

            AppSettings.getInstance().setUserId(user.getUid());
            AppSettings.getInstance().setUsername(user.getName());
            AppSettings.getInstance().setPassword("");
            AppSettings.getInstance().setUserPhone(user.getPhone());
            AppSettings.getInstance().setEmail(user.getEmail());

        }
    }

    private void syncUserSettings(User user) {
        // 检查用户设置是否同步
        UserSettings userSetting = user.getUserSettings();
        if (userSetting != null) {
            String segmentHrServer = userSetting.getSegmentsHr();
            String segmentHrLocal = AppSettings.getInstance().getHeartrateSection();
            BikeLogger.logVerbose("zdf","checkUserSettings, segmentHrServer = " + segmentHrServer + ", segmentHrLocal = " + segmentHrLocal);
            String segmentCaServer = userSetting.getSegmentsCa();
            String segmentCaLocal = AppSettings.getInstance().getCadenceSection();
            BikeLogger.logVerbose("zdf","checkUserSettings, segmentCaServer = " + segmentCaServer + ", segmentCaLocal = " + segmentCaLocal);
            Map<String, Object> tmp = new HashMap<>();
            // A local value is sent only when it is non-empty and differs from the server's. A
            // local value with a null server value counts as different, and an empty local value
            // is never sent. Nothing is registered when both match.
            if (!TextUtils.isEmpty(segmentHrLocal) && !segmentHrLocal.equals(segmentHrServer))
                tmp.put("segmentsHr", segmentHrLocal);
            if (!TextUtils.isEmpty(segmentCaLocal) && !segmentCaLocal.equals(segmentCaServer))
                tmp.put("segmentsCa", segmentCaLocal);
            if (!tmp.isEmpty()) {
                mineModel.registerDevice(tmp);
            }
        }
    }

    private void checkBleDevices() {
        // Runs on a new thread at background priority. For each of types 2, 3 and 16, a missing
        // local record is fetched from the server through deviceSubscriber, and a present one sets
        // hasBleDevice.
        new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                boolean hasBleDevice = false;

                Device cadenceDevice = Device.getByType(2);
                BikeLogger.logDebug("bici_bike", "TYPE_CADENCE : " + cadenceDevice);

                if (cadenceDevice == null) {
                    registerMissingDevice(2);
                } else {
                    hasBleDevice = true;
                }

                cadenceDevice = Device.getByType(3);
                BikeLogger.logDebug("bici_bike", "TYPE_HEARTRATE : " + cadenceDevice);
                if (cadenceDevice == null) {
                    registerMissingDevice(3);
                } else {
                    hasBleDevice = true;
                }

                cadenceDevice = Device.getByType(16);
                BikeLogger.logDebug("bici_bike", "TYPE_HEARTRATE_BELT : " + cadenceDevice);
                if (cadenceDevice == null) {
                    registerMissingDevice(16);
                } else {
                    hasBleDevice = true;
                }

                // Type 1 counts only with a non-empty bike id; otherwise the whole device list is
                // requested.
                if (!isBikeInfoValid()) {
                    listenForDevices();
                } else {
                    hasBleDevice = true;
                }

                BikeLogger.logDebug("bici_bike", "hasBleDevice : " + hasBleDevice);

                // Here refreshCalculator runs only for devices already stored locally; devices
                // fetched later reach it through deviceSubscriber.
                if (hasBleDevice) {
                    refreshCalculator();
                }
            }
        }.start();
    }

    private void registerMissingDevice(int type) {
        mineModel.loadDeviceById(type, deviceSubscriber);
    }

    private void listenForDevices() {
        mineModel.loadDevices(deviceSubscriber);
    }

    private boolean isBikeInfoValid() {
        boolean valid = true;

        Device device = Device.getByType(1);
        if (device == null || TextUtils.isEmpty(device.getBikeId())) {
            valid = false;
        }
        BikeLogger.logDebug("zdf", "isBiciInfoValid: " + valid);
        return valid;
    }

    /**
     * Synchronized, so calls from the checking thread and from deviceSubscriber run one at a time;
     * below API 18 it does nothing.
     */
    private synchronized void refreshCalculator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            RemoteServiceManager.getInstance().finishWorkout();
        }
    }

    @Override
    public void onNameChanged(String deviceName) {

        addSubscription(mineModel.loadDeviceCode(deviceName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerCodeJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, and the view receives nothing.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ServerCodeJson serverCodeJson) {
                        onCodeLoaded(serverCodeJson);
                    }

                    public void onCodeLoaded(ServerCodeJson serverCodeJson) {
                        view.onHeatRecordsLoaded(serverCodeJson);
                    }
                }));
    }
}
