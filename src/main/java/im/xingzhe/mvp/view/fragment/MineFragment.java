/*
 * Drives the personal profile tab: it inflates its layout once, binds the views, and fills them
 * from the logged-in User, stored settings flags and presenter callbacks each time the fragment
 * resumes. A MinePresenter created with the view loads profile, banner, monthly statistics and
 * heat data and answers through the UserDataView and BannerView methods, while event-bus
 * subscribers update the unread badges. A device stored under type 17 gets its own card whose
 * status text follows DeviceServiceLocator connection callbacks and AutoSyncService sync progress;
 * that service is started and bound on resume and unbound on pause. Click handlers open screens or
 * web pages and clear the one-off badges and prompts kept in AppSettings.
 */
package im.xingzhe.mvp.view.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.AddUserMedalPendantActivity;
import im.xingzhe.activity.ClubSimpleActivity;
import im.xingzhe.activity.NewMedalActivity;
import im.xingzhe.activity.PasswordSettingActivity;
import im.xingzhe.activity.PhoneBindActivity;
import im.xingzhe.activity.ProfileEntryActivity;
import im.xingzhe.activity.bluetooth.XossGDeviceActivity;
import im.xingzhe.activity.bluetooth.XossGSearchActivity;
import im.xingzhe.activity.more.NewMoreActivity;
import im.xingzhe.activity.relation.FriendActivity;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.chat.ui.NotificationActivity;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.devices.api.DeviceStateListener;
import im.xingzhe.lib.devices.api.SmartDevice;
import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.widget.indicator.PagerIndicator;
import im.xingzhe.model.database.Device;
import im.xingzhe.model.database.DeviceInfo;
import im.xingzhe.model.database.ProPerms;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.MyProfileEvent;
import im.xingzhe.model.event.SosStatusEvent;
import im.xingzhe.model.event.UnReadNotificationEvent;
import im.xingzhe.model.event.UnreadChatMessageEvent;
import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.HeatRecordBean;
import im.xingzhe.model.json.MineBanner;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.UserInsurance;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.presetner.MinePresenter;
import im.xingzhe.mvp.presetner.compare.BannerPresenter;
import im.xingzhe.mvp.view.activity.AccountNumLoginActivity;
import im.xingzhe.mvp.view.activity.MyClubActivity;
import im.xingzhe.mvp.view.activity.SmartDeviceActivity;
import im.xingzhe.mvp.view.compare.BannerView;
import im.xingzhe.mvp.view.compare.UserDataView;
import im.xingzhe.service.AutoSyncService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.settings.TypefaceManager;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BasicPopupUtil;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.WebIntentBuilder;
import im.xingzhe.util.club.ClubUnreadHelper;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * The four interfaces feed one screen: DeviceStateListener for connection and memory events,
 * UserDataView and BannerView for presenter results, and AutoSyncService.SyncListener for file
 * sync progress, and several of them write to the same device-card status views.
 */
public class MineFragment extends BaseTabFragment implements DeviceStateListener, UserDataView, BannerView, AutoSyncService.SyncListener {

    private static final String TAG = "MineFragment";

    private static final int BADGE_TYPE_COUNT = 4;
    /**
     * 7 * 86400 * 1000 = 604,800,000, which still fits in an int; it throttles the
     * complete-account dialog to one showing per week.
     */
    private static final int ONE_WEEK_MILLIS = 7 * 86400 * 1000; //一周的毫秒数
    /**
     * Compared with the raw state ints that device callbacks deliver; updateDeviceState also
     * handles the literal 4, which refreshXossGDevice passes for unsupported addresses.
     */
    private static final int STATE_CONNECTING = 1; // 正在连接
    private static final int STATE_CONNECTED = 2; // 已连接
    /**
     * Keys into badgeCounts; keys 1 and 2 are used as literals by updateUserInfo for the new-medal
     * and coupon badges.
     */
    private static final int BADGE_MESSAGE = 3; // 未读消息角标
    private static final int BADGE_NOTIFICATION = 4; // 未读通知角标

    @InjectView(R.id.ad_banner)
    ViewGroup adBannerView;
    @InjectView(R.id.ad_banner_bg)
    ImageView bannerImage;
    @InjectView(R.id.ad_banner_text_container)
    View bannerTextContainer;
    @InjectView(R.id.ad_banner_text)
    TextView bannerText;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.my_profile_layout)
    RelativeLayout myProfileLayout;
    @InjectView(R.id.my_profile_mask_layout)
    ViewGroup myProfileMaskLayout;
    @InjectView(R.id.my_profile_detail_pager)
    ViewPager detailPager;
    @InjectView(R.id.indicator)
    PagerIndicator indicator;
    @InjectView(R.id.login_layout)
    View loginLayout;
    @InjectView(R.id.userAvatar)
    UserAvatarView userAvatarView;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.totalCreditsView)
    TextView totalCreditsView;
    @InjectView(R.id.historyValue)
    TextView historyValue;
    @InjectView(R.id.messageValue)
    TextView messageValue;
    @InjectView(R.id.medalValue)
    TextView medalValue;
    @InjectView(R.id.medalFlag)
    TextView medalFlag;
    @InjectView(R.id.newMedalIcon)
    ImageView newMedalIcon;
    @InjectView(R.id.gradeRedFlag)
    TextView gradeRedFlag;
    @InjectView(R.id.addMedal)
    ImageView addMedal;
    @InjectView(R.id.medal_container_layout)
    ViewGroup medalContainer;
    @InjectView(R.id.notification_count)
    TextView notificationCountFlag;
    @InjectView(R.id.friend_count)
    TextView friendCountFlag;
    @InjectView(R.id.insuranceLayout)
    ViewGroup insuranceLayout;
    @InjectView(R.id.insuranceValue)
    TextView insuranceValue;
    @InjectView(R.id.tv_insurance_badge)
    View insuranceBadge;
    @InjectView(R.id.mine_bind_mobile_tips)
    TextView bindMobileTips;
    @InjectView(R.id.tv_heat_pending)
    TextView mTvHeatPending;
    @InjectView(R.id.mine_user_info_layout)
    View userInfoLayout;
    @InjectView(R.id.tvPlateNum)
    TextView tvPlateNum;


    //--- 设备图标显示 ---
    @InjectView(R.id.xingzheHearerIcon)
    ImageView xingzheX1Icon;
    @InjectView(R.id.bcIcon)
    ImageView biciIcon;
    @InjectView(R.id.mbWatchIcon)
    ImageView mbWatchIcon;
    @InjectView(R.id.heartbeatIcon)
    ImageView heartbeatIcon;
    @InjectView(R.id.cadenceIcon)
    ImageView cadenceIcon;
    @InjectView(R.id.xingzhe_q1_icon)
    ImageView xingzheQiIcon;
    @InjectView(R.id.xingzhe_sprint_icon)
    ImageView sprintIcon;
    @InjectView(R.id.tv_sprint)
    TextView sprintText;
    @InjectView(R.id.tv_sprint_flag_small)
    TextView sprintFlagSmall;

    @InjectView(R.id.iv_pro)
    ImageView mIvPro;
    @InjectView(R.id.tv_pro_days)
    TextView mTvProDays;
    @InjectView(R.id.iv_club)
    ImageView mIvClub;
    @InjectView(R.id.tv_club_title)
    TextView mTvClubTitle;
    @InjectView(R.id.tv_club_welfare)
    TextView mTvClubWelfare;
    @InjectView(R.id.tv_club_red)
    TextView mTvClubRed;
    @InjectView(R.id.ll_xoss_g)
    LinearLayout mLlXossG;
    @InjectView(R.id.iv_xoss_g)
    ImageView mIvXossG;
    @InjectView(R.id.tv_name)
    TextView mTvName;
    @InjectView(R.id.tv_total_memory)
    TextView mTvTotalMemory;
    @InjectView(R.id.tv_distance)
    TextView mTvDistance;
    @InjectView(R.id.tv_connect_status)
    TextView mTvConnectStatus;
    @InjectView(R.id.pb_sync)
    ProgressBar mPbSync;
    //滑动页面
    private MineInfoPagerAdapter pagerAdapter;
    private BannerPresenter presenter;
    private int pendingCount = 0;
    /**
     * Set by updateUserInfo from the user's plate number and read by onPlateNumClick, which only
     * opens the claim page while it is false.
     */
    private boolean hasPlateNum = false;
    /**
     * Remembers the last count given for each badge key, so each updateBadges call can total all
     * four without being passed them again; keys never set read as 0.
     */
    private SparseIntArray badgeCounts = new SparseIntArray();
    /**
     * Chosen by updateUserInfo from the pro state, then applied to tvPlateNum together with
     * plateTextColorRes.
     */
    private @DrawableRes
    int plateBackgroundRes = R.drawable.ic_plate_number_default;
    private @ColorRes
    int plateTextColorRes = R.color.global_blue_color;
    /**
     * The ad banner last shown; click and close only act while it is non-null, and its distance
     * action is the starting value for the next counting animation.
     */
    private ADBanner adBanner;
    /**
     * Non-null while the heat bounce runs, which stops startBounceAnimation from stacking a second
     * animator on the same view.
     */
    private Animator heatAnimator;
    @InjectView(R.id.iv_mine_banner)
    ImageView mIvMineBanner;
    /**
     * Set and cleared by onMineBannerLoaded; onMineBanner does nothing while it is null.
     */
    MineBanner mineBanner;

    private List<DeviceFile> devices;

    /**
     * Built on the first startSyncService call and reused for both startService and bindService
     * afterwards.
     */
    private Intent syncIntent;
    /**
     * The stored device for the card, replaced by the device object from connection callbacks of
     * the matching type.
     */
    private Device xossDevice;
    //定制手表信息实体类
    private DeviceInfo deviceInfo;
    //标记是否绑定
    private boolean serviceBound;
    //同步服务
    private AutoSyncService syncService;
    /**
     * One connection object shared by every bind and unbind call, so unbindService always receives
     * the same instance that bindService used.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only works because the bound service is AutoSyncService, whose binder is its
            // LocalBinder; any other binder would throw ClassCastException.
            AutoSyncService.LocalBinder binder = (AutoSyncService.LocalBinder) iBinder;
            syncService = binder.getService();
            // From now on the service calls onFilesChanged, onFileProgress, onFileStatus and
            // onSyncFlagChanged on this fragment.
            syncService.addListener(MineFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The platform calls onServiceDisconnected only when the service's process goes away,
            // not on unbind, so unbindSyncService removes the listener itself before unbinding.
            syncService.removeListener(MineFragment.this);
        }
    };
    /**
     * Parsed from the user's main team string in updateUserInfo; onClub opens that club when it is
     * above 0 and the club list otherwise.
     */
    private long clubId = 0L;
    private static final int REQUEST_MEDAL_PENDANT = 101;
    private static final int REQUEST_FRIEND = 102;

    public MineFragment() {
        tabType = 0;
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the @Subscribe handlers
        // alive for the whole fragment, not just while a view exists.
        SharedHolder.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is assigned only in onCreateView, so this relies on a view having been created
        // at least once.
        presenter.destroy();
        SharedHolder.getInstance().unregister(this);
        // Pairs with addListener in setupViews, which runs once per instance.
        DeviceServiceLocator.removeListener(this);
        stopHeatAnimation();
        // onPause normally unbinds already; serviceBound is false by then, which turns this call
        // into a no-op.
        unbindSyncService();
    }

    /**
     * Stops listening to the sync service and unbinds it. unbindService throws
     * IllegalArgumentException for a connection that is no longer bound; the exception is printed
     * and ignored.
     */
    private void unbindSyncService() {
        try {
            if (serviceBound && getActivity() != null && serviceConnection != null) {
                if (syncService != null) {
                    syncService.removeListener(MineFragment.this);
                }
                getActivity().unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BikeLogger.logVerbose("dev", "[MineFragment] onCreateView");
        // Inflation, view binding, presenter creation and setup happen only on the first call;
        // later calls reuse the same view, presenter and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            ButterKnife.inject(this, rootView);
            //个人信息界面控制器
            presenter = new MinePresenter(this);
            //初始化方法
            onViewReady();
            //初始化视图
            setupViews();
            //开始滑动
            presenter.startAutoScroll();


        } else {
            // A reused view may still be attached to the container from the previous pass, and a
            // View that has a parent cannot be added elsewhere, so it is detached before being
            // returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view fields are left bound, since the same rootView is handed out again by the next
        // onCreateView.
        super.onDestroyView();
        BikeLogger.logVerbose("dev", "[MineFragment] onDestroyView");
    }

    private void updateStatusBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            StatusBarUtil.setStatusBarDarkMode(activity, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        //请求个人资料
        presenter.load();
        //更改个人信息布局状态
        updateProfileState();
        //更新设备图标的显示
        updateDeviceIcons();
        //更新个人信息
        updateUserInfo(App.getInstance().getCurrentUser());
        updateBadges(BADGE_MESSAGE, ChatClient.getUnreadMessageCount());
        updateBadges(BADGE_NOTIFICATION, ChatClient.getUnreadNotificationCount());
        // The stored red-dot count for key 5 decides whether the club's red mark shows.
        setClubRedVisible(AppSettings.getInstance().getRedDotCount(5) > 0);
        //显示定制手表
        refreshXossGDevice();


    }

    //显示定制手表
    private void refreshXossGDevice() {
        // Without a stored device of type 17 the card is hidden; with a device but no matching
        // DeviceInfo, the card keeps whatever visibility it had before.
        xossDevice = Device.getByType(17);
        if (xossDevice != null) {
            deviceInfo = DeviceInfo.getDeviceInfoToAddress(xossDevice.getAddress());
            if (deviceInfo != null) {
                mLlXossG.setVisibility(View.VISIBLE);
                //这个是手表的名字
                mTvName.setText(getString(R.string.mine_xoss_g_name, xossDevice.getName()));
                // A new listener is set on every resume, and it reads xossDevice when clicked, so
                // it uses whichever device a later callback stored.
                mLlXossG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //友盟统计事件
                        MobclickAgent.onEventValue(getActivity(), "v30_mine_G", null, 1);
                        Intent intent = new Intent(getActivity(), XossGDeviceActivity.class);
                        intent.putExtra("EXTRA_DEVICE_ADDRESS", xossDevice.getAddress());
                        startActivity(intent);
                    }
                });

                mTvTotalMemory.setText(
                        new StringBuilder()
                                .append(Formatter.formatFileSize(getContext(),
                                Integer.valueOf(deviceInfo.getRemainingMemory() == null ? "0" : deviceInfo.getRemainingMemory()) * 1024
                        ))
                                .append("可用").toString()
                );
                // The conditional binds before the concatenation, so a null value shows plain "0"
                // with no unit, while "35" shows "35KM".
                mTvDistance.setText(deviceInfo.getRemainingKm() == null ? "0" : deviceInfo.getRemainingKm() + "KM");

                // For a supported address the service is started and bound on each resume; other
                // addresses go straight to the greyed state 4.
                if (DeviceConfig.isAddressSupported(xossDevice.getAddress())) {
                    startSyncService();
                    // The bind result arrives later through onServiceConnected, so on the first
                    // resume syncService is still null and these checks are skipped until the next
                    // one.
                    if (syncService != null && syncService.getActiveSyncer() != null) {
                        if (!syncService.getActiveSyncer().isSyncing()) {
                            updateDeviceState(xossDevice, STATE_CONNECTED);
                         } else{

                            // The label shows the file being synced, one past the finished count:
                            // 2 of 5 done reads as 3 of 5. When both counts are equal the label is
                            // left as it was.
                            if(syncService.getSyncedCount()!=syncService.getTotalFileCount()){
                                mTvConnectStatus.setText(App.getInstance().getString(R.string.mine_xoss_g_sync_progress,syncService.getSyncedCount()+1,
                                        syncService.getTotalFileCount()
                                ));
                                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.global_blue_color));
                            }
                        }
                    }

                    if(syncService!=null){
                       // Runs after the progress text above, so the sporting label set here
                       // replaces any progress text when the sync is acknowledged.
                       if(syncService.isPaused()){
                           mPbSync.setVisibility(View.GONE);
                       }
                        if(syncService.isSyncAcked()){
                            mTvConnectStatus.setText(R.string.sport_label_sporting);
                            mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
                        }
                    }
                } else {
                    updateDeviceState(xossDevice, 4);
                }
            }
        } else {
            mLlXossG.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banners are cleared and the service unbound on every pause; onResume reloads the banners
        // and binds again.
        presenter.clearBanners();

        unbindSyncService();
    }

    private void setupViews() {
        setupRefresh();
        setupPager();
        // The medal popup is offered only to a logged-in user, and only once per instance, because
        // setupViews runs once.
        if(App.getInstance().isLoggedIn()){
            BasicPopupUtil.getInstance().showPopup(getActivity(), "medal", "segment");
        }

        //将当前类注册到维护连接状态监听的列表中
        DeviceServiceLocator.addListener(this);
    }

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, final int state, int i) {
        try {
            if (deviceInfo != null && smartDevice.getType() == SmartDevice.TYPE_X1_SPRINT) {
                xossDevice = (im.xingzhe.model.database.Device) smartDevice;
                updateDeviceState(smartDevice, state);
                switch (state) {
                    case STATE_CONNECTED:
                        // A fresh connection starts and binds the sync service so file syncing can
                        // begin without waiting for the next resume.
                        startSyncService();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //开启数据同步服务
    private void startSyncService() {
        if (syncIntent == null) {
            syncIntent = new Intent(getActivity(), AutoSyncService.class);

        }
        getActivity().startService(syncIntent);
        serviceBound = getActivity().bindService(syncIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unlike unbindSyncService, this also stops the last bound service with stopSelf and does not
     * remove the listener first.
     */
    private void stopSyncService() {
        try {
            if (serviceBound && getActivity() != null && serviceConnection != null) {
                getActivity().unbindService(serviceConnection);
                serviceBound = false;
            }
            if (syncService != null) {
                syncService.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilesChanged(List<DeviceFile> files, List<DeviceFile> devices) {
        // A paused sync, or a sync with no files, reads as connected and hides the bar; otherwise
        // the progress label is shown while files remain.
        this.devices=devices;
        try {
            if (syncService != null && (syncService.isPaused()||syncService.getTotalFileCount()==0)) {
                mTvConnectStatus.setText(R.string.mine_device_label_connected);
                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_21d352));
                mPbSync.setVisibility(View.GONE);
                return;
            }

            if (syncService != null && syncService.getSyncedCount()!=syncService.getTotalFileCount()) {
                mTvConnectStatus.setText(
                        App.getInstance().getString(R.string.mine_xoss_g_sync_progress, syncService.getSyncedCount() + 1, syncService.getTotalFileCount())
                );
                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.global_blue_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileProgress(DeviceFile currentFile, float progress) {
        try {
            mPbSync.setVisibility(View.VISIBLE);
            // The float progress is truncated, so 42.9 shows as 42.
            mPbSync.setProgress((int) progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileStatus(DeviceFile file, int status, String message) {
        try {
            DeviceFileStatus deviceFileStatus = DeviceFileStatus.fromValue(status);
            // Status values unknown to DeviceFileStatus return early and leave the views
            // untouched.
            if (deviceFileStatus == null) {
                return;
            }
            switch (deviceFileStatus) {

                case STATUS_SYNC_FAIL:
                    showToastRes(R.string.str_sync_failed);
                    break;
            }

            // The bar is hidden after every status, success or failure; onFileProgress shows it
            // again for the next file.
            mPbSync.setVisibility(View.GONE);
            if (syncService != null) {
                // When the last file is done the ticker text shows first and is replaced by the
                // connected label 1000 ms later, posted on the status view itself.
                if (syncService.getSyncedCount() == syncService.getTotalFileCount()) {
                    mTvConnectStatus.setText(R.string.str_sync_notification_ticker);
                    mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_21d352));
                    mTvConnectStatus.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTvConnectStatus.setText(R.string.mine_device_label_connected);
                        }
                    }, 1000);

                } else {
                    mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.global_blue_color));
                    mTvConnectStatus.setText(
                            App.getInstance().getString(R.string.mine_xoss_g_sync_progress, syncService.getSyncedCount() + 1, syncService.getTotalFileCount())
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDeviceState(SmartDevice smartDevice, int state) {
        // The status is made visible first so each case can change it; state 4 hides it again, and
        // any state other than 1, 2 or 4 only leaves it visible.
        mTvConnectStatus.setVisibility(View.VISIBLE);
        switch (state) {
            case 4:
                // State 4 greys the memory and distance texts, while STATE_CONNECTED switches them
                // to the accent colour, so the colour shows which of the two applied last.
                mIvXossG.setImageResource(R.drawable.ic_mine_xoss_g_disconnect);
                mTvConnectStatus.setVisibility(View.GONE);
                mTvDistance.setTextColor(App.getInstance().getResources().getColor(R.color.grey_cccccc));
                mTvTotalMemory.setTextColor(App.getInstance().getResources().getColor(R.color.grey_cccccc));
                mPbSync.setVisibility(View.GONE);
                break;
            case STATE_CONNECTING:
                mIvXossG.setImageResource(R.drawable.ic_mine_xoss_g_disconnect);
                mTvName.setText(getString(R.string.mine_xoss_g_name, smartDevice.getName()));
                mTvConnectStatus.setText(R.string.device_sprint_home_status_connecting);
                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.global_blue_color));
                break;
            case STATE_CONNECTED:
                mTvName.setText(getString(R.string.mine_xoss_g_name, smartDevice.getName()));
                mTvConnectStatus.setText(R.string.mine_device_label_connected);
                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_21d352));
                mIvXossG.setImageResource(R.drawable.ic_mine_xoss_g_connected);
                mTvDistance.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
                mTvTotalMemory.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
                break;
        }
    }

    @Override
    public void onDeviceState(SmartDevice smartDevice, int state, int subcode) {
        try {
            // Same type filter as onConnectionStateChanged but without the DeviceInfo check and
            // without starting the sync service.
            if (smartDevice.getType() == SmartDevice.TYPE_X1_SPRINT) {
                xossDevice = (im.xingzhe.model.database.Device) smartDevice;
                updateDeviceState(smartDevice, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMemoryInfo(int totalRemaining, int memoryTotal, int kmRemaining) {
        try {
            if (xossDevice != null) {
                // totalRemaining is multiplied by 1024 before formatting, so 512 becomes 524,288
                // bytes; memoryTotal is not used, and nothing changes until a device has been
                // stored.
                mTvTotalMemory.setText(Formatter.formatFileSize(getContext(), totalRemaining * 1024) + "可用");
                mTvDistance.setText(kmRemaining + "KM");
                mTvDistance.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
                mTvTotalMemory.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSyncFlagChanged(boolean sync) {
        // A true flag always shows the sporting label; a false flag restores the connected label
        // only when an active syncer exists and is not syncing, so an ongoing sync keeps its
        // progress text.
        if (sync) {
            mTvConnectStatus.setText(R.string.sport_label_sporting);
            mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_f0a04d));
        } else {
            if (syncService != null && syncService.getActiveSyncer() != null && !syncService.getActiveSyncer().isSyncing()) {
                mTvConnectStatus.setText(R.string.mine_device_label_connected);
                mTvConnectStatus.setTextColor(App.getInstance().getResources().getColor(R.color.color_21d352));
            }
        }


    }


    ////////下拉刷新
    private void setupRefresh() {
        final BikeHeader header = new BikeHeader(getContext());
        // The header is both the drawn header and a UI handler, so it animates with the pull;
        // refreshHandler decides whether a pull may start.
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(refreshHandler);
    }

    /**
     * Field initialisers run before onCreateView, so the handler already exists when setupRefresh
     * and the pager touch listener use it.
     */
    private RefreshHandler refreshHandler = new RefreshHandler();

    private class RefreshHandler extends PtrDefaultHandler {
        // 详情页滑动时禁止下拉刷新
        private boolean blocked = false;

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // While blocked, pulls are refused outright; otherwise the library's default content
            // check decides.
            return !blocked && super.checkCanDoRefresh(frame, content, header);

        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Starting a refresh only restarts the presenter; the header closes once
            // refreshComplete runs in showLoading, which onLoadFinished calls.
            presenter.startAutoScroll();

        }

        private void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }
    }
    //下拉刷新样式实现结束

    //滑动界面
    private void setupPager() {
        pagerAdapter = new MineInfoPagerAdapter();
        detailPager.setAdapter(pagerAdapter);
        indicator.setViewPager(detailPager);
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // With a single page the indicator becomes INVISIBLE rather than GONE, so the
                // layout keeps its space.
                indicator.setVisibility(pagerAdapter.getCount() == 1 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        detailPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 1 && getActivity() != null) {
                    MobclickAgent.onEventValue(getActivity(), "v30_my_14day", null, 1);
                }
            }
        });

        detailPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Blocking refresh from finger-down until finger-up or cancel keeps a sideways
                // swipe on the pager from being read as a pull; returning false lets the pager
                // still handle every event.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        refreshHandler.setBlocked(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshHandler.setBlocked(false);
                        break;
                }

                return false;
            }
        });
    }
    ///设置滑动页面

    @Override
    public void showLoading() {
        // Ends the pull-to-refresh animation rather than showing anything; it hops to the UI
        // thread and checks refreshView, since the call can come from outside the main thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * 更改个人信息布局
     */
    private void updateProfileState() {
        boolean isLogin = App.getInstance().isLoggedIn();
        myProfileLayout.setEnabled(isLogin);
        // A different mask colour is used for each login state.
        myProfileMaskLayout.setBackgroundColor(isLogin ? 0x1A070707 : 0x80000000);
        loginLayout.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        userInfoLayout.setVisibility(isLogin ? View.VISIBLE : View.GONE);

        if (!isLogin) {
            userAvatarView.resetToDefault();
            tvPlateNum.setText(R.string.mine_profile_num_claim);
            tvPlateNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tvPlateNum.setBackgroundResource(R.drawable.ic_plate_number_default);
            tvPlateNum.setTextColor(getResources().getColor(R.color.global_blue_color));

            //设置未激活是
            mTvClubTitle.setText(getString(R.string.click_join_club));
            mTvClubWelfare.setVisibility(View.GONE);
            mIvClub.setImageResource(R.drawable.ic_club_no);
        }else{
            ProPerms proPerm = ProPerms.getProPerms();
            if (proPerm == null) {
                // Without stored pro permissions the method returns here, leaving the pro icon,
                // day count and top background as they were.
                return;
            }
            if (proPerm.getTimeEnd() > System.currentTimeMillis()) {
                mIvPro.setImageResource(R.drawable.ic_mine_pro);
                int remainDays = TimeFormatter.daysBetween(System.currentTimeMillis(), proPerm.getTimeEnd());
                // A day count of 0 or less is raised to 1, so an unexpired membership never shows
                // zero days.
                remainDays = remainDays < 1 ? 1 : remainDays;
                mTvProDays.setText(getString(R.string.mine_pro_days, remainDays));
                mTvProDays.setVisibility(View.VISIBLE);
            } else {
                mIvPro.setImageResource(R.drawable.ic_mine_go_pro);
                mTvProDays.setVisibility(View.GONE);
            }
            TypedArray proBgs = getResources().obtainTypedArray(R.array.mine_level_bg);
            int level = proPerm.getMonthBuy();
            // Only an unexpired membership with benefitCan 1 picks a background from
            // mine_level_bg: monthBuy 3 uses index 2, and anything above 12, such as 20, uses
            // index 11. A level of 0 or less leaves the background unchanged, and every other case
            // gets the default.
            if (proPerm.getBenefitCan() == 1 && proPerm.getTimeEnd() > System.currentTimeMillis()) {
                if (level > 0) {
                    if (level > 12) {
                        myProfileLayout.setBackgroundResource(proBgs.getResourceId(11, 0));
                    } else {
                        myProfileLayout.setBackgroundResource(proBgs.getResourceId(level - 1, 0));
                    }
                }
            } else {
                myProfileLayout.setBackgroundResource(R.drawable.ic_mine_top_bg);
            }
            // TypedArray instances are pooled by the framework and must be recycled once read.
            proBgs.recycle();

        }
    }

    //切换设备图标
    private void updateDeviceIcons() {
        DeviceHub deviceManager = DeviceConfig.getDeviceManager();
        // Each icon reflects one numeric device type from the manager, the heartbeat icon either
        // of two; a null manager hides them all.
        xingzheX1Icon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(5) ? View.VISIBLE : View.GONE);
        heartbeatIcon.setVisibility(deviceManager != null && (deviceManager.hasConnectedDevice(3) || deviceManager.hasConnectedDevice(16)) ? View.VISIBLE : View.GONE);
        cadenceIcon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(2) ? View.VISIBLE : View.GONE);
        xingzheQiIcon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(6) ? View.VISIBLE : View.GONE);
        mbWatchIcon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(4) ? View.VISIBLE : View.GONE);
        biciIcon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(1) ? View.VISIBLE : View.GONE);
        boolean isShowSprintPrompt = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_show_sprint_prompt", true);
        // && binds tighter than ||, so the sprint icon shows when type 9 is connected or when the
        // prompt flag is still set; the flag defaults to true until onSmartDeviceItemClick clears
        // it.
        sprintIcon.setVisibility(deviceManager != null && deviceManager.hasConnectedDevice(9) || isShowSprintPrompt ? View.VISIBLE : View.GONE);
        sprintText.setVisibility(isShowSprintPrompt ? View.VISIBLE : View.GONE);
        sprintFlagSmall.setVisibility(isShowSprintPrompt ? View.VISIBLE : View.GONE);
    }

    //更新个人信息
    private void updateUserInfo(User user) {

        // A null user resets the counters and tips and removes the sport-type banner; both
        // branches still pass the user, null included, to the pager adapter at the end.
        if (user == null) {
            //显示0
            totalCreditsView.setText("0");
            historyValue.setText(getString(R.string.str_fm_unit_km_with_space, "0"));
            insuranceValue.setText(null);
            insuranceBadge.setVisibility(View.INVISIBLE);
            if (bindMobileTips.getVisibility() == View.VISIBLE) {
                bindMobileTips.setVisibility(View.GONE);
            }
            presenter.removeBanner(AppSettings.getInstance().getMineSportType());
        } else {
            //用户名
            nameView.setText(user.getName());
            userAvatarView.setAvatarMode(1);
            // Resetting before loading the new URL keeps the previous user's avatar from staying
            // visible while the image loads.
            userAvatarView.resetToDefault();
            //用户头像
            userAvatarView.setAvatarForUrl(user.getPhotoUrl());
            //设置等级
            userAvatarView.setUserLevelText(user.getLevel());
            //设置专业版称号
            ProPerms proPerm = ProPerms.getProPerms();
            // The pro look needs stored permissions, an unexpired end time and a non-empty pro
            // name; missing any one of these falls back to the default plate and background.
            if (proPerm != null && proPerm.getTimeEnd() > System.currentTimeMillis() && user.getProName() != null && !user.getProName().isEmpty()) {
                userAvatarView.setFrameVisible(true);
                userAvatarView.setProTitle(user.getProName());
                plateBackgroundRes = R.drawable.ic_plate_number_pro;
                plateTextColorRes = R.color.pro_plate_text_color;
                //设置ic_pro的图像的显示
                if (proPerm.getTimeEnd() > System.currentTimeMillis()) {
                    mIvPro.setImageResource(R.drawable.ic_mine_pro);
                    int remainDays = TimeFormatter.daysBetween(System.currentTimeMillis(), proPerm.getTimeEnd());
                    remainDays = remainDays < 1 ? 1 : remainDays;
                    mTvProDays.setText(getString(R.string.mine_pro_days, remainDays));
                    mTvProDays.setVisibility(View.VISIBLE);
                } else {
                    mIvPro.setImageResource(R.drawable.ic_mine_go_pro);
                    mTvProDays.setVisibility(View.GONE);
                }
                TypedArray proBgs = getResources().obtainTypedArray(R.array.mine_level_bg);
                int level = proPerm.getMonthBuy();
                // Here a level of 0 or less, or benefitCan other than 1, leaves the background
                // that updateProfileState picked; onResume calls that method first, so for other
                // cases the choice made here wins.
                if (proPerm.getBenefitCan() == 1 && level > 0) {
                    if (level > 12) {
                        myProfileLayout.setBackgroundResource(proBgs.getResourceId(11, 0));
                    } else {
                        myProfileLayout.setBackgroundResource(proBgs.getResourceId(level - 1, 0));
                    }
                }
                proBgs.recycle();
            } else {

                userAvatarView.setFrameVisible(false);
                userAvatarView.setProTitle(null);
                plateBackgroundRes = R.drawable.ic_plate_number_default;
                plateTextColorRes = R.color.global_blue_color;
                myProfileLayout.setBackgroundResource(R.drawable.ic_mine_top_bg);
            }
            //设置车牌
            hasPlateNum = !TextUtils.isEmpty(user.getPlateNum());
            // An empty plate number shows the claim text at 10 dip; a real number shows at 18 dip.
            if (!hasPlateNum) {
                tvPlateNum.setText(R.string.mine_profile_num_claim);
                tvPlateNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else {
                tvPlateNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                String plateN = user.getPlateNum();
                tvPlateNum.setText(plateN);
            }
            tvPlateNum.setBackgroundResource(plateBackgroundRes);
            tvPlateNum.setTextColor(getResources().getColor(plateTextColorRes));


            //设置俱乐部
            mIvClub.setImageResource(R.drawable.ic_club_pro);
            // A team partner with status 1 or 2 shows the welfare tag; a null partner leaves the
            // tag's visibility unchanged.
            if (user.getTeamPartner() != null) {
                if (user.getTeamPartner().getStatus() == 1 || user.getTeamPartner().getStatus() == 2) {
                    mTvClubWelfare.setVisibility(View.VISIBLE);
                } else {
                    mTvClubWelfare.setVisibility(View.GONE);
                }
            }
            // 主俱乐部格式为 "名称:ID"
            String mainClub = user.getMainTeam();
            if (mainClub != null && !mainClub.isEmpty()) {
                // "Riders:42" shows "Riders" and sets clubId 42; "Riders:x" sets clubId 0;
                // "Riders" or "Riders:" shows the name and keeps the previous clubId; ":42" shows
                // an empty title with clubId 42.
                if (mainClub.contains(":")) {
                    String[] splits = mainClub.split(":");
                    mTvClubTitle.setText(splits.length > 0 ? splits[0] : "");
                    if (splits.length > 1 && splits[1] != null && !splits[1].isEmpty()) {
                        try {
                            clubId = Long.valueOf(splits[1]);
                        } catch (NumberFormatException e) {
                            clubId = 0L;
                        }
                    }
                } else {
                    mTvClubTitle.setText(mainClub);
                }
            } else {
                mTvClubTitle.setText(getString(R.string.click_join_club));
                clubId = 0L;
            }

            //设置勋章
            updateAddMedal(user);
            MedalUtils.bindPlateAndMedals(user.getMedalSmall(), medalContainer, null,getActivity(),null);

            //显示绑定手机号码提醒框
            boolean canShowMobileBindTips = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("showMobileBindTips", false);
            // The tip flag defaults to false and is written false again by onBindMobileClick, so
            // once dismissed the tip stays hidden.
            bindMobileTips.setVisibility(canShowMobileBindTips ? View.VISIBLE : View.GONE);

            //总积分
            totalCreditsView.setText(String.valueOf(user.getScore()));

            //历史骑行距离
            String formatedTotalDistance = AppUtils.formatDistance(user.getTotalDistance());
            historyValue.setText(getString(R.string.str_fm_unit_km_with_space, formatedTotalDistance));

            UserInsurance userInsurance = user.getUserInsurance();
            if (userInsurance != null) {
                insuranceValue.setText(userInsurance.getTitle());
                // A user without insurance keeps whatever title and badge were already shown.
                insuranceBadge.setVisibility(AppSettings.getInstance().isShowUserInsuranceBadge() ? View.VISIBLE : View.INVISIBLE);
            }

            // Badge 1 drives the new-medal icon and badge 2 drives gradeRedFlag, fed here by the
            // coupon flag that onTotalCreditsClick clears.
            updateBadges(1, AppSettings.getInstance().isShowNewMedal() ? 1 : 0);

            updateBadges(2, user.isCouponNew() ? 1 : 0);
        }
        pagerAdapter.setUser(user);
    }

    //显示添加medal
    public void updateAddMedal(User loginUser) {
        // The add button shows only while LevelManager reports an empty medal slot for this user.
        boolean isMeandalSmallHasNull = LevelManager.getInstance().hasEmptyMedalPlace(loginUser);
        addMedal.setVisibility(isMeandalSmallHasNull ? View.VISIBLE : View.GONE);
    }

    public void setClubRedVisible(boolean visible) {
        // Public and null-checked, so it can run before the views are bound.
        if (mTvClubRed != null) {
            mTvClubRed.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    private void updateBadges(int type, int count) {
        int gradeRedCount = 0, medalCount = 0, messageCount = 0, notificationCount = 0;
        //计算未读未读消息的个数
        if (type == BADGE_MESSAGE) {
            // Club conversations are subtracted and the result floored at 0: 5 unread with 2 from
            // clubs gives 3, and 1 with 2 gives 0.
            count = Math.max(0, count - ClubUnreadHelper.countUnreadConversations());
        }
        badgeCounts.put(type, count);

        if (newMedalIcon != null) {
            medalCount = badgeCounts.get(1);
            //如果medalCount>0并且用户登录就显示出来，否则不显示
            if (medalCount > 0 && App.getInstance().isLoggedIn()) {
                User user = App.getInstance().getCurrentUser();
                newMedalIcon.setVisibility(View.VISIBLE);
                medalFlag.setVisibility(View.VISIBLE);
                medalValue.setVisibility(View.VISIBLE);
                medalValue.setText(user.getNewMedalTitle());
                Glide.with(App.getInstance()).load(user.getNewMedalUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.medal_defalut).error(R.drawable.medal_defalut)).into(newMedalIcon);
            } else {
                newMedalIcon.setVisibility(View.GONE);
                medalFlag.setVisibility(View.GONE);
                medalValue.setVisibility(View.GONE);
            }

        }
        if (gradeRedFlag != null) {
            gradeRedCount = badgeCounts.get(2);
            //控制显示level的个数
            gradeRedFlag.setVisibility(gradeRedCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (messageValue != null) {
            messageCount = badgeCounts.get(3);
            //控制未读消息的显示
            messageValue.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
            // Counts of 100 or more show "99+", so 150 reads "99+" and 42 reads "42".
            messageValue.setText(messageCount < 100 ? String.valueOf(messageCount) : "99+");
        }

        if (notificationCountFlag != null) {
            notificationCount = badgeCounts.get(4);
            notificationCountFlag.setVisibility(notificationCount > 0 ? View.VISIBLE : View.GONE);
            notificationCountFlag.setText(notificationCount < 100 ? String.valueOf(notificationCount) : "99+");
        }
        // The total covers all four keys, each read only when its view is bound, and goes to
        // selectTab; a medal count shown while logged out still counts.
        int notification = medalCount + gradeRedCount + messageCount + notificationCount;
        selectTab(notification);

    }

    private Drawable loadAssetDrawable(String name) {
        Drawable drawable = null;
        try {
            // Reads an image under the assets folder "image/"; if it cannot be opened the error is
            // printed and null is returned.
            drawable = Drawable.createFromStream(App.getInstance().getAssets().open("image/" + name), null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    @Subscribe
    public void onUnreadChatMessageEvent(final UnreadChatMessageEvent event) {
        //显示聊天信息未读的消息数量
        final Activity activity = getActivity();
        // The bus delivers on the posting thread, so the update is moved to the UI thread; while
        // detached, the event is dropped and the next onResume reads the counts again.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBadges(BADGE_MESSAGE, event.getMsgCount());
            }
        });
    }

    @Subscribe
    public void onUnreadNotificationEvent(final UnReadNotificationEvent event) {
        //显示未读通知的数量
        final Activity activity = getActivity();
        // Same thread hop as the chat handler, for the notification count stored under
        // BADGE_NOTIFICATION.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBadges(BADGE_NOTIFICATION, event.getNotificationCount());
            }
        });
    }

    //显示添加的medal
    @OnClick(R.id.addMedal)
    void addMedalShow() {

        Intent intent = new Intent(getContext(), AddUserMedalPendantActivity.class);
        // A RESULT_OK reply for REQUEST_MEDAL_PENDANT triggers a pull-to-refresh in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_MEDAL_PENDANT);
    }

    // ###########################################点击事件############################################
    @OnClick({R.id.addMedalShowOne, R.id.addMedalShowTwo, R.id.addMedalShowThree})
    void medalOnClick() {
        Intent intent = new Intent(getContext(), AddUserMedalPendantActivity.class);
        startActivityForResult(intent, REQUEST_MEDAL_PENDANT);
    }

    @OnClick(R.id.app_settings)
    void onSettingsClick() {
        Intent intent = new Intent(getContext(), NewMoreActivity.class);
        startActivity(intent);
    }

    //点击已读跳转
    @OnClick(R.id.app_notification)
    void onNotificationClick() {
        Intent intent = new Intent(getContext(), NotificationActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.app_friend)
    void onFriendClick() {
        // The REQUEST_FRIEND result makes onActivityResult refresh the user info with the current
        // user.
        FriendActivity.launchForResult(this, 2, REQUEST_FRIEND);
        MobclickAgent.onEventValue(getContext(), "v20_mine_fans", null, 1);
    }

    /**
     * 开启定制设备搜索
     */
    @OnClick(R.id.tv_xoss_g)
    void onXossGClick() {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
        } else if (!presenter.isEmpty()) {
            showMessage("请打开蓝牙");
        } else {
            startActivity(new Intent(getActivity(), XossGSearchActivity.class));
        }
    }

    @OnClick(R.id.tvPlateNum)
    void onPlateNumClick() {
        if (getActivity() == null) {
            return;
        }
        // Once the user has a plate number the tap does nothing.
        if (!hasPlateNum) {
            IntentJumper.openWebPage(getActivity(), "https://cdn.app.example/webapp/license_plate/license_plate.html", null);
        }
    }

    @OnClick(R.id.login_layout)
    void onLoginClick() {
        AccountNumLoginActivity.start(getContext(), 0);
    }

    //头像
    @OnClick(R.id.userAvatar)
    void onAvatarClick() {
        if (!App.getInstance().isLoggedIn()) {
            AccountNumLoginActivity.start(getContext(), 0);
            return;
        }
        Intent intent = new Intent(getContext(), ProfileEntryActivity.class);
        startActivityForResult(intent, 76);
        MobclickAgent.onEventValue(getContext(), "v20_level_introduce", null, 1);
    }


    //绑定手机号码
    //显示绑定手机的提示框
    @OnClick(R.id.mine_bind_mobile_tips)
    void onBindMobileClick() {
        // The tip is hidden and its flag stored before any navigation, so it stays hidden even
        // when there is no user or activity to open the bind screen.
        bindMobileTips.setVisibility(View.GONE);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("showMobileBindTips", false);
        User loginUser = App.getInstance().getCurrentUser();
        FragmentActivity activity = getActivity();
        if (loginUser != null && activity != null) {
            startActivity(new Intent(getActivity(), PhoneBindActivity.class).putExtra("user_id", loginUser.getUid()));
        }
    }

    @OnClick(R.id.llTotalCreditsLayout)
    void onTotalCreditsClick() {
        // 友盟点击事件统计
        MobclickAgent.onEventValue(getContext(), "v20_discovery_item_coupons", null, 1);
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }
        IntentJumper.openWebPage(getContext(), "http://www.app.example/xsport/coupon/#/", "");

        // 去掉红点
        User user = App.getInstance().getCurrentUser();
        // Clearing and saving the coupon flag makes the next updateUserInfo pass 0 for badge 2,
        // which hides gradeRedFlag.
        if (user != null && user.isCouponNew()) {
            user.setCouponNew(false);
            user.save();
        }
    }

    @OnClick(R.id.historyLayout)
    void onHistoryItemClick() {
        //点击历史动态
        MobclickAgent.onEventValue(App.getInstance(), "v20_mine_history", null, 1);
        Intent i = new Intent(getContext(), HistoryListActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.insuranceLayout)
    void onInsuranceClick() {
        User user = App.getInstance().getCurrentUser();
        UserInsurance userInsurance = null;
        if (user != null) {
            userInsurance = user.getUserInsurance();
        }
        if (userInsurance != null) {
            WebIntentBuilder.create(getActivity())
                    .setTitle(userInsurance.getTitle())
                    .setUrl(userInsurance.getLink())
                    .start();
            // The badge flag is stored off and the badge hidden only when an insurance page was
            // actually opened.
            AppSettings.getInstance().setShowUserInsuranceBadge(false);
            insuranceBadge.setVisibility(View.INVISIBLE);
        }
    }

    // 运动生涯
    @OnClick(R.id.ll_sport_career)
    void onClickSportsCareer() {
        IntentJumper.openWebPage(getContext(), "http://www.app.example/heatmap/map/index",
                getString(R.string.mine_sports_career), true, true);
    }

    //勋章
    @OnClick(R.id.medalLayout)
    void onMedalItemClick() {
        if (App.getInstance().isLoggedIn()) {
            MobclickAgent.onEventValue(App.getInstance(), "v20_mine_medal", null, 1);
            User u = App.getInstance().getCurrentUser();
            NewMedalActivity.start(getContext(), u.getNewMedalId(), u.getNewMedalType(), AppSettings.getInstance().isShowNewMedal());
        } else {
            App.getInstance().redirectToLogin();
        }
    }

    // 智能设备
    @OnClick(R.id.smartDevice)
    void onSmartDeviceItemClick() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_show_sprint_prompt", false);
        // 友盟点击事件统计
        MobclickAgent.onEventValue(App.getInstance(), "v20_mine_smart_device", null, 1);
        Intent intent = new Intent(getContext(), SmartDeviceActivity.class);
        startActivity(intent);
    }

    //消息中心
    @OnClick(R.id.messageLayout)
    void onMessageCenterItemClick() {
        // The message row only shows a dialog saying chat is not supported, which dismisses on its
        // single button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.st_tip);
        builder.setMessage(R.string.st_tips_not_support_chat);
        builder.setPositiveButton(R.string.st_king_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //专业会员的点击事件
    @OnClick(R.id.ll_pro)
    void onLlProClick() {
        if (App.getInstance().isLoggedIn()) {
            MobclickAgent.onEventValue(App.getInstance(), "v30_mine_gopro", null, 1);
            IntentJumper.openWebPage(getContext(), "http://www.app.example/pro/#/?source=minegopro", "", true, "mine_gopro");
        } else {
            App.getInstance().redirectToLogin();
        }
    }

    // 进入俱乐部界面
    @OnClick(R.id.rl_club)
    void onClub() {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
        } else if (clubId > 0L) {
            Intent intent = new Intent(getContext(), ClubSimpleActivity.class);
            intent.putExtra("club_id", clubId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MyClubActivity.class);
            startActivity(intent);
        }
    }


    @OnClick(R.id.ll_heat)
    void onHeat() {
        IntentJumper.openWebPage(getContext(), "http://heat.example/home", "", true);

        MobclickAgent.onEventValue(getContext(), "v30_my_heat_click", null, 1);
    }

    @OnClick(R.id.ll_xingzhe_insurance)
    void onInsurance() {
        IntentJumper.openWebPage(getContext(), "https://cps.insurance.example/channel/app?extramark=insurance_wv", getString(R.string.mine_insurance), true, true);
    }

    @OnClick(R.id.ll_order)
    void onOrder() {
        IntentJumper.openWebPage(getContext(), "http://www.app.example/mall/#/order_my/", "我的订单", true);
    }

    @OnClick(R.id.ad_banner_close)
    void onCloseBanner() {
        if (adBanner != null) {
            // The banner goes to presenter.onAdBannerClick and the container is hidden locally;
            // nothing happens once the banner is gone.
            presenter.onAdBannerClick(adBanner);
            adBannerView.setVisibility(View.GONE);
            MobclickAgent.onEventValue(getContext(), "v20_my_ad_close", null, 1);
        }
    }

    @OnClick(R.id.ad_banner)
    void onBannerClick() {
        if (adBanner != null) {
            presenter.showAdBanner(getActivity(), adBanner);
            MobclickAgent.onEventValue(getContext(), "v20_my_ad_click", null, 1);
        }
    }

    @OnClick(R.id.iv_mine_banner)
    void onMineBanner() {
        if (mineBanner != null) {
            presenter.showMineBanner(getActivity(), mineBanner);
            MobclickAgent.onEventValue(getContext(), "v30_my_ad1_click", null, 1);
        }
    }

    // ###########################################UI界面更新############################################
    @Override
    public void showUserData(HashMap<String, Object> data) {
        // No login on this screen.
    }

    @Override
    public void showUser(User loginUser) {
        // loginUser must be non-null, since its SOS status is read first; the SOS event goes out
        // on the bus before the views and dialogs are updated.
        SharedHolder.getInstance().post(new SosStatusEvent(loginUser.getSosStatus()));
        updateUserInfo(loginUser);
        showCompleteAccountDialog(loginUser);
        showMainClubDialog();
    }

    @Override
    public void onMonthStatsLoaded(double totalDistance, long totalDuration) {
        pagerAdapter.setMonthStats(totalDistance, totalDuration);
    }

    @Override
    public void onLoadFinished() {
        showLoading();
    }

    @Override
    public void onAdBannerLoaded(boolean visible, ADBanner adBanner) {
        // A banner whose action is distance_total shows an animated total counting up to its
        // distance value; any other visible banner clears the cached total and hides the text; an
        // invisible result hides the whole banner and forgets it.
        if (visible) {

            ImageLoader3.getInstance().load(adBanner.getRedirectPic(), bannerImage, ImageLoader3.DEFAULT_OPTIONS, 6);
            adBannerView.setVisibility(View.VISIBLE);
            ADBanner.BannerAction bannerAction = adBanner.getBannerAction();
            if (bannerAction != null && "distance_total".equals(bannerAction.getAction())) {
                Integer targetDistance = bannerAction.getIntValue("distance");
                if (targetDistance != null) {
                    if (getActivity() == null) {
                        // Returning here also skips storing the new banner, so this.adBanner keeps
                        // the previous one.
                        return;
                    }
                    bannerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 38);
                    Typeface bannerTypeface = TypefaceManager.getInstance().getTypeface(2);
                    bannerText.setTypeface(bannerTypeface);
                    TextPaint paint = bannerText.getPaint();
                    float textHeight;
                    // Without font padding the text size is the glyph height; otherwise the font
                    // spacing is used, so the gradient spans the drawn line either way.
                    if (Build.VERSION.SDK_INT >= 16 && !bannerText.getIncludeFontPadding()) {
                        textHeight = paint.getTextSize();
                    } else {
                        textHeight = paint.getFontSpacing();
                    }
                    // 文字由白到灰的竖直渐变
                    int[] colors = new int[]{0xFFFFFFFF, 0xFFF2F2F2, 0xFF8C8C8C};
                    float[] positions = new float[]{0f, 0.5f, 1f};
                    LinearGradient gradient = new LinearGradient(0, 0, 0, textHeight,
                            colors, positions, Shader.TileMode.CLAMP);
                    paint.setShader(gradient);

                    // The start value comes from the previous banner kept in memory; without one,
                    // the cached total is used, defaulting to 0.
                    Integer startDistance = null;
                    if (this.adBanner != null) {
                        ADBanner.BannerAction lastAction = this.adBanner.getBannerAction();
                        if (lastAction != null && "distance_total".equals(lastAction.getAction())) {
                            startDistance = lastAction.getIntValue("distance");
                        }
                    }

                    // 动画持续时间：数据一致 5s, 汇总数据从缓存取，10s
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(
                            startDistance == null ? ((BaseSharedPreference) AppSettings.getInstance()).getInt("ad_banner_total_distance", 0) : startDistance,
                            targetDistance);
                    valueAnimator.setInterpolator(new DecelerateInterpolator());
                    // With a previous banner in memory, counting from 1,200 to 1,500 takes 5 s;
                    // when starting from the cache it takes 10 s.
                    valueAnimator.setDuration(startDistance == null ? 10000 : 5000);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            bannerText.setText(formatDistance(value));
                        }
                    });
                    valueAnimator.start();
                    bannerTextContainer.setVisibility(View.VISIBLE);
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("ad_banner_total_distance", targetDistance);
                }
            } else {
                ((BaseSharedPreference) AppSettings.getInstance()).remove("ad_banner_total_distance");
                bannerTextContainer.setVisibility(View.GONE);
            }
            // Stored only after the animation is set up, so the start distance above was read from
            // the previous banner.
            this.adBanner = adBanner;
        } else {
            adBannerView.setVisibility(View.GONE);
            this.adBanner = null;
        }
    }

    @Override
    public void onMineBannerLoaded(boolean visible, MineBanner mineBanner) {
        if (visible) {
            this.mineBanner = mineBanner;
            mIvMineBanner.setVisibility(View.VISIBLE);
            ImageLoader3.getInstance().load(mineBanner.getRedirectPic(), mIvMineBanner, ImageLoader3.DEFAULT_OPTIONS, 6);
        } else {
            this.mineBanner = null;
            mIvMineBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHeatRecordsLoaded(ServerCodeJson json) {
        if (json.getCode() == 0) {
            List<HeatRecordBean> recordBeans = json.getData(HeatRecordBean.class);
            // Any non-empty list with code 0 shows the pending label and starts the bounce; other
            // codes hide the label.
            mTvHeatPending.setVisibility(recordBeans.size() > 0 ? View.VISIBLE : View.GONE);
            if (recordBeans.size() > 0) {
                startBounceAnimation(mTvHeatPending);
            }
        } else {
            mTvHeatPending.setVisibility(View.GONE);
        }
    }

    private void startBounceAnimation(View targetView) {
        if (heatAnimator != null) {
            return;
        }
        // TRANSLATION_Y is in pixels: the view rises 20 px over 1 s, returns over the next second
        // and repeats until cancelled.
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, -20f);
        anim.setRepeatCount(-1);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setDuration(1000L);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setTarget(targetView);
        anim.start();
        heatAnimator = anim;
    }

    @Override
    public void onLoadStart() {

    }

    private void stopHeatAnimation() {
        // Only onDestroy calls this, so hiding the pending label does not stop a bounce that is
        // already running.
        if (heatAnimator != null) {
            heatAnimator.cancel();
        }
        heatAnimator = null;
    }

    private CharSequence formatDistance(int distance) {
        if (getActivity() == null) {
            return null;
        }
        // The ",###" pattern groups thousands, so 1234567 becomes "1,234,567"; while detached,
        // null is returned and the banner text shows empty.
        return new DecimalFormat(",###").format(distance);
    }

    private void showMainClubDialog() {
        // The dialog needs the setup flag, a logged-in user, a main team ID of -1 and an attached
        // fragment.
        boolean needShow = AppSettings.getInstance().isNeedSetupClub()
                && App.getInstance().isLoggedIn()
                && ClubPresenter.getMainTeamId() == -1
                && !isDetached();

        final FragmentActivity activity = getActivity();

        if (activity == null || !needShow) {
            return;
        }

        // The flag is cleared before showing, so the dialog appears once even if the user
        // dismisses it without going to the club.
        AppSettings.getInstance().setNeedSetupClub(false);

        final Dialog dialog = new Dialog(activity, R.style.AppTheme_NoBackground_AlertDialog);
        dialog.setContentView(R.layout.dialog_setup_main_club);
        // Touching outside does not close it; only the go-to button dismisses it after opening the
        // main club.
        dialog.setCanceledOnTouchOutside(false);
        View goToButton = dialog.findViewById(R.id.tvGoTo);
        goToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClubNavigator.openMainClub(getActivity());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提示完善账号信息
     */
    private void showCompleteAccountDialog(final User user) {
        // Users with a password are never prompted.
        if (user.getHavePassword() > 0) {
            return;
        }
        long lastShowTime = AppSettings.getInstance().getLastAccountTipTime();
        // Last shown 3 days ago gives 259,200,000 ms, under 604,800,000, so the dialog is skipped
        // until a full week has passed.
        if (System.currentTimeMillis() - lastShowTime < ONE_WEEK_MILLIS) {
            return;
        }

        // 更新最后提示时间
        AppSettings.getInstance().setLastAccountTipTime(System.currentTimeMillis());

        StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(getContext());
        dialogBuilder.setTitle("完善账号信息")
                .setMessage("为了您的账号安全，请完善账号信息。")
                .setPositiveButton(R.string.dialog_btn_goto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A user with neither email nor phone is sent to the bind screen; anyone
                        // with either goes to password setting.
                        if (TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getPhone())) {
                            Intent intent = new Intent(getContext(), PhoneBindActivity.class);
                            intent.putExtra("type", 3);
                            intent.putExtra("user_id", user.getUid());
                            intent.putExtra("skip", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), PasswordSettingActivity.class);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    @Subscribe
    public void onRequestEvent(MyProfileEvent profileEvent) {
        // Only type 1 events act: auto scroll is stopped and started again, and a logged-in user
        // also triggers the login message.
        if (profileEvent.getType() == 1) {
            if (presenter != null) {
                presenter.stopAutoScroll();
                presenter.startAutoScroll();
            }

            if (App.getInstance().isLoggedIn()) {
                sendEvent(R.id.msg_user_login);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_MEDAL_PENDANT) {
                if (refreshView != null) {
                    // The 100 ms delay lets the refresh start on a later pass of the message queue
                    // rather than during result delivery.
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.autoRefresh();
                        }
                    }, 100);
                }
            } else if (requestCode == REQUEST_FRIEND) {
                //刷新用户信息
                updateUserInfo(App.getInstance().getCurrentUser());
            }
        }
    }

    private void onViewReady() {

    }


}
