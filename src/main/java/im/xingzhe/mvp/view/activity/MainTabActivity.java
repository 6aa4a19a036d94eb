/*
 * Hosts the app's main screen: a bottom bar with four tabs plus a sport button, and the single
 * content area that shows one tab's fragment at a time. The bar's tab listener and
 * switchTabAndSelect both go through selectTab, which swaps fragments and logs an analytics event.
 * Changes to the saved sport type, the workout auto-start broadcast, club events and results
 * returned by SportActivity update the bar's sport type, SOS state, sport status and badges. The
 * presenter is created in onCreate and is then driven by the lifecycle callbacks and app events,
 * and it reports back through the TimerView methods. Unread counts are stored in AppSettings so
 * that badges can be restored when the bar is built.
 */
package im.xingzhe.mvp.view.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.CrashTipsActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.calc.display.RemoteServiceManager;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.devices.config.DeviceConfig;
import im.xingzhe.guide.GuideUtils;
import im.xingzhe.guide.sport.SportButtonGuideFragment;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.presetner.MainPresenter;
import im.xingzhe.mvp.presetner.compare.TrainingPresenter;
import im.xingzhe.mvp.view.compare.TimerView;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;
import im.xingzhe.mvp.view.fragment.DiscoveryContainerFragment;
import im.xingzhe.mvp.view.fragment.LushuFragment;
import im.xingzhe.mvp.view.fragment.MineFragment;
import im.xingzhe.mvp.view.widget.BottomNavigationBar;
import im.xingzhe.mvp.view.widget.SportBottomNavigationBar;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.PreferenceListener;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.GuideDialogs;
import im.xingzhe.util.club.ClubUnreadHelper;
import im.xingzhe.util.ui.StatusBarUtil;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class MainTabActivity extends BaseViewActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        ClubPresenter.ClubListener,
        TimerView,
        BaseTabFragment.TabInteractionListener {

    /**
     * Request code for SportActivity; onActivityResult reads that screen's result extras only when
     * this code and RESULT_OK match.
     */
    public static final int REQUEST_CODE_SPORT = 0x01;
    /**
     * Int extra giving a tab index; onPostCreate and onNewIntent switch to it only when it is 0 or
     * more, then remove it.
     */
    public static final String EXTRA_SWITCH_TAB = "extra_switch_tab";

    private SportBottomNavigationBar bottomNavigationBar;

    /**
     * -1 means no fragment is shown yet, so the first selectTab only adds a fragment and has
     * nothing to remove.
     */
    private int currentTab = -1;

    private TrainingPresenter presenter;
    /**
     * Indexed by tab position. The fragments are built once in the constructor and swapped in and
     * out, so each tab keeps its instance for the life of the activity.
     */
    private Fragment[] tabFragments = new Fragment[4];
    private int[] tabIcons = {
            R.drawable.tab_mine,
            R.drawable.tab_discovery,
            R.drawable.tab_lushu,
            R.drawable.tab_goods
    };
    private int[] tabTitles = {
            R.string.tab_mine,
            R.string.tab_discovery,
            R.string.tab_lushu,
            R.string.tab_goods,
    };

    private MineFragment mineFragment;
    private DiscoveryContainerFragment discoveryFragment;
    private LushuFragment lushuFragment;

    /**
     * Time of the last back press that showed the exit hint; 0 after the 1500 ms window has been
     * reset.
     */
    private long lastBackPressTime;

    /**
     * Follows "key_sport_type" in RemoteSharedPrefs so the sport button shows the current type;
     * the value is cast to int, so it must be stored as an Integer.
     */
    private PreferenceListener sportTypeListener = new PreferenceListener() {
        @Override
        public void onValueChanged(String key, Object value) {
            if ("key_sport_type".equals(key)) {
                int sportType = (int) value;
                setSportType(sportType);
            }
        }
    };
    /**
     * When the workout service reports an auto-start, binds to it if not yet bound. Separately, on
     * any received broadcast, asks the service to finish the workout whenever devices are bound.
     */
    private BroadcastReceiver autoStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("im.xingzhe.WorkoutService_AutoStart".equals(intent.getAction())) {
                BikeLogger.logInfo("mainPresenter", "RemoteWorkoutService auto started");
                if (!RemoteServiceManager.getInstance().isConnected()) {
                    RemoteServiceManager.getInstance().bindWorkoutService();
                }
            }

            if (DeviceConfig.hasBoundDevices()) {
                RemoteServiceManager.getInstance().finishWorkout();
            }
        }
    };

    /**
     * Set just before a deliberate exit (second back press or the exit dialog's confirm), so that
     * onDestroy also calls exitApp.
     */
    private boolean exitRequested;

    public MainTabActivity() {
        mineFragment = MineFragment.newInstance();
        tabFragments[0] = mineFragment;
        discoveryFragment = DiscoveryContainerFragment.newInstance();
        tabFragments[1] = discoveryFragment;
        lushuFragment = LushuFragment.newInstance();
        tabFragments[2] = lushuFragment;
        // Slot 3 is a bare Fragment, so the last tab shows an empty container.
        tabFragments[3] = new Fragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BikeLogger.logVerbose("zdf", "[MainTabActivity] onCreate <<<<");
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main_tab);
        App.getInstance().startApp();

        // Both listeners are registered here and removed in onDestroy. They must stay paired,
        // because unregisterReceiver throws if the receiver was never registered.
        registerSportTypeListener();
        registerAutoStartReceiver();

        // Must run before anything touches bottomNavigationBar; it also shows tab 0 and applies
        // the saved sport type.
        initBottomNavigation();

        configureAnalytics();

        // 检查升级
        GuideDialogs.checkUpgradeDialog(this);

        IntentJumper.handleLaunchIntent(this);

        BikeLogger.logVerbose("zdf", "[MainTabActivity] onCreate >>>>");

        // Created after the bar is set up. onPostCreate, onResume and onEvent all use it without a
        // null check.
        presenter = new MainPresenter(this);

        ClubPresenter.registerListener(this);

        GuideUtils.show(this, SportButtonGuideFragment.class, R.id.guide_container);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BikeLogger.logVerbose("zdf", "[MainTabActivity] onNewIntent");
        // Removing the extra after use stops the same tab switch from being replayed if this
        // intent is handled again.
        int switchTab = intent.getIntExtra(EXTRA_SWITCH_TAB, -1);
        if (switchTab >= 0) {
            switchTabAndSelect(switchTab);
            intent.removeExtra(EXTRA_SWITCH_TAB);
        }
        // Makes getIntent return the new intent, so IntentJumper reads the latest launch data
        // rather than the first one.
        setIntent(intent);
        IntentJumper.handleLaunchIntent(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        int switchTab = intent.getIntExtra(EXTRA_SWITCH_TAB, -1);
        if (switchTab >= 0) {
            switchTabAndSelect(switchTab);
            intent.removeExtra(EXTRA_SWITCH_TAB);
        }
        setIntent(intent);

        // Runs after onCreate, so the presenter already exists here.
        presenter.showLoading();
        presenter.showEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    protected void onDestroy() {

        if (tabFragments != null) {
            // Drops the references to the fragment instances; onDestroy sits at the end of the
            // lifecycle, so selectTab is not expected to run after this.
            Arrays.fill(tabFragments, null);
        }

        super.onDestroy();
        BikeLogger.logVerbose("zdf", "[MainTabActivity] onDestroy <<<<");
        ClubPresenter.unregisterListener(this);
        ClubPresenter.release();

        if (presenter != null) {
            presenter.destroy();
        }

        unregisterSportTypeListener();
        unregisterAutoStartReceiver();

        // Only a deliberate exit shuts the app down; a destroy caused by the system leaves App
        // running.
        if (exitRequested) {
            App.getInstance().exitApp();
        }

        // 调试模式下复制数据库到sd卡
        if (App.getInstance().isDebugMode()) {
            // In debug mode only, copies xingzhe.db into /sdcard/xingzhe each time the activity is
            // destroyed.
            String dbPath = getDatabasePath("xingzhe.db").getAbsolutePath();
            FileUtils.copyFile(new File(dbPath), new File("/sdcard/xingzhe"), "xingzhe.db");
        }
        BikeLogger.logVerbose("zdf", "[MainTabActivity] onDestroy >>>>");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 78 leads only to the follow guide dialog; resultCode and data are ignored
        // for it.
        if (requestCode == 78) {
            GuideDialogs.showFollowGuideDialog((Context) this);
        } else if(requestCode == REQUEST_CODE_SPORT && resultCode == RESULT_OK && data != null) {

            if (data.hasExtra("sport_type")) {
                // The saved type is the fallback, so an extra whose value is missing keeps the
                // current type.
                int sportType = getSavedSportType();
                sportType = data.getIntExtra("sport_type", sportType);
                setSportType(sportType);
            }

            if (data.getBooleanExtra("sos_changed", false)) {
                // Same rule as in initBottomNavigation: SOS is on only for a logged-in user whose
                // status is 1.
                if(App.getInstance().isLoggedIn() && AppSettings.getInstance().getUserStatus() == 1) {
                    bottomNavigationBar.setSosEnabled(true);
                } else {
                    bottomNavigationBar.setSosEnabled(false);
                }
            }

            if (data.getBooleanExtra("sport_state_changed", false)) {
                // Waits for the service connection before asking isSporting. If the workout has
                // ended, the button returns to status 0; a running workout leaves the status
                // unchanged.
                RemoteServiceManager.getInstance().runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        if (!RemoteServiceManager.getInstance().isSporting()) {
                            bottomNavigationBar.setSportStatus(0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Order matters. From any tab but the first, back returns to tab 0. During a workout it
        // asks before leaving. Otherwise it needs two presses within 1500 ms to exit.
        if (currentTab > 0) {
            switchTabAndSelect(0);
            return;
        } else if (RemoteServiceManager.getInstance().isSporting()) {
            showExitDialog();
        } else if(showExitHint()) {
            return;
        } else {
            exitRequested = true;
            super.onBackPressed();
        }
    }

    /**
     * 显示退出提示
     */
    private boolean showExitHint() {
        // Returns true and shows the toast on a first press; returns false for a second press
        // within 1500 ms. Example: presses at t=0 and t=900 ms give true, then false. A press at
        // t=1600 ms gives true again, because the posted reset has already set lastBackPressTime
        // to 0.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) < 1500) {
            return false;
        }
        lastBackPressTime = currentTime;
        showToastRes(R.string.double_click_to_exit);
        App.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lastBackPressTime = 0;
            }
        }, 1500L);
        return true;
    }

    @Override
    public boolean onEvent(int msgId, int what, int arg1, Object obj, Bundle data) {
        // Returning true consumes the message. Location success unlocks the presenter and still
        // passes the message to super, while login and logout change the loading state before
        // passing the message on.
        switch (msgId) {
            case R.id.msg_check_version_expired:
                if (isVersionExpired()) {
                    showVersionExpiredDialog();
                }
                return true;
            case R.id.msg_located_succeed:
                presenter.unlock();
                break;

            case R.id.msg_located_failed:
                // Rebinds only while the activity is alive; after destroy the message falls
                // through to super.
                if (!isDestroyed()) {
                    presenter.bindActivity(this);
                    return true;
                }
                break;

            case R.id.msg_user_login:
                presenter.showLoading();
                return super.onEvent(msgId, what, arg1, obj, data);

            case R.id.msg_user_logout:
                presenter.hideLoading();
                return super.onEvent(msgId, what, arg1, obj, data);
        }
        return super.onEvent(msgId, what, arg1, obj, data);
    }

    private boolean isVersionExpired() {
        String buildVariant = "release";
        // The check runs only for a build variant other than "release", and returns false in every
        // other case, including a parse failure.
        if (!"release".equals(buildVariant)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            // 注意移除最后的Flag字符串
            String buildTimeStr = String.valueOf(201907261);
            try {
                // Drops the stamp's last character before parsing it as yyyyMMdd, as the comment
                // above requires.
                Date buildDate = format.parse(buildTimeStr.substring(0, buildTimeStr.length() - 1));
                // 30天后过期
                long expireTime = buildDate.getTime() + (30 * 24 * 60 * 60 * 1000L);
                if (AppSettings.getInstance().getServerTime() > expireTime) {
                    BikeLogger.logDebug("Version Check", "current version already valid ! " + buildDate.toString());
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void showVersionExpiredDialog() {
        // Not cancelable, so the only way out is OK, which finishes this activity.
        new StyledAlertDialogBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.main_test_version_expired_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 初始化底部切换Tab
     */
    private void initBottomNavigation() {
        bottomNavigationBar = (SportBottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        // The four addTab calls follow the order of tabFragments, so bar positions 0 to 3 match
        // fragment indexes.
        bottomNavigationBar.addTab(tabIcons[0], tabTitles[0]);
        bottomNavigationBar.addTab(tabIcons[1], tabTitles[1]);
        bottomNavigationBar.addTab(tabIcons[2], tabTitles[2]);
        bottomNavigationBar.addTab(tabIcons[3], tabTitles[3]);
        bottomNavigationBar.setupSportBtn();
        // Selects the bar's visual tab only; selectTab(0) below shows the fragment.
        bottomNavigationBar.selectTab(0);

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        bottomNavigationBar.setStartSportListener(new SportBottomNavigationBar.OnStartSportListener(){
            @Override
            public void onStartSport() {
                // Launched for a result, so sport type, SOS and sport state changes come back
                // through onActivityResult.
                startActivityForResult(new Intent(getNavActivity(), SportActivity.class), REQUEST_CODE_SPORT);
                overridePendingTransition(R.anim.slide_up_fade_in, R.anim.anim_none);
                MobclickAgent.onEventValue(App.getInstance(), "v30_sport_tab", null, 1);
            }
        });

        boolean sosEnabled = App.getInstance().isLoggedIn()
                && AppSettings.getInstance().getUserStatus() == 1;
        if (sosEnabled) {
            bottomNavigationBar.setSosEnabled(true);
        } else {
            bottomNavigationBar.setSosEnabled(false);
        }

        // Uses currentTab -1, so tab 0's fragment is added with no removal.
        selectTab(0);
        setSportType(getSavedSportType());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the screen width in pixels for use elsewhere.
        AppSettings.getInstance().setDisplayWidth(dm.widthPixels);

        // 刷新Tab Badge状态
        refreshTabBadges();
    }

    @Override
    public void onTabChanged(int position, int count, boolean show) {
        BikeLogger.logVerbose("zdf", "[MainTabActivity] onFragmentNewMessageRefresh, index = " + position + ", count = " + count);
        updateTabBadge(position, count, show);
        updateTabUnreadStats(position, count);
        if (position == 6 && mineFragment != null) {
            mineFragment.setClubRedVisible(count > 0);
        }
    }

    /**
     * For code-driven switches: changes the fragment and also moves the bar's highlight, which
     * selectTab alone does not do.
     */
    public void switchTabAndSelect(int tab) {
        selectTab(tab);
        bottomNavigationBar.selectTab(tab);
    }

    /**
     * Out-of-range values or the current tab cause no transaction. commitAllowingStateLoss lets
     * the switch run even after state has been saved, as onNewIntent can do. The analytics event
     * still fires on a reselect; for example, selectTab(1) while on tab 1 logs the discovery event
     * again.
     */
    public void selectTab(int tab) {
        if (tab >= 0 && tab < tabFragments.length && tab != currentTab) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTab >= 0 && currentTab < tabFragments.length) {
                transaction.remove(tabFragments[currentTab]);
            }
            transaction.add(R.id.main_container, tabFragments[tab]);
            transaction.commitAllowingStateLoss();
            this.currentTab = tab;
        }

        switch (tab) {
            case 0:
                MobclickAgent.onEventValue(this, "v20_tab_my", null ,1);
                break;
            case 1:
                MobclickAgent.onEventValue(this, "v20_tab_discovery", null ,1);
                break;
            case 2:
                MobclickAgent.onEventValue(this, "v20_tab_lushu", null ,1);
                break;
            case 3:
                MobclickAgent.onEventValue(this, "v20_tab_goods", null ,1);
                break;
        }
    }

    /**
     * 注册运动类型监听
     */
    private void registerSportTypeListener() {
        RemoteSharedPrefs.getInstance().addListener(sportTypeListener);
    }

    /**
     * 注销运动类型监听
     */
    private void unregisterSportTypeListener() {
        RemoteSharedPrefs.getInstance().removeListener(sportTypeListener);
    }

    /**
     * 注册Workout自动启动广播监听
     */
    private void registerAutoStartReceiver() {
        IntentFilter intentFilter = new IntentFilter("im.xingzhe.WorkoutService_AutoStart");
        registerReceiver(autoStartReceiver, intentFilter);
    }

    /**
     * 注销Workout自动启动广播监听
     */
    private void unregisterAutoStartReceiver() {
        unregisterReceiver(autoStartReceiver);
    }

    /**
     * 获取保存的运动类型
     *
     * @return 保存的运动类型
     */
    private int getSavedSportType() {
        // The cast lets getInt read with a fallback; if no type has been saved yet, 3 is used.
        BaseSharedPreference prefs = (BaseSharedPreference) RemoteSharedPrefs.getInstance();
        int defaultSportType = 3;
        return prefs.getInt("key_sport_type", defaultSportType);
    }

    /**
     * 更新运动类型显示效果
     *
     * @param sportType 运动类型
     */
    private void setSportType(int sportType) {
        bottomNavigationBar.setSportType(sportType);
    }

    private void updateTabUnreadStats(int position, int count) {
        // Maps tab positions to AppSettings red dot keys: 0→2, 1→3, 2→4, 6→5. Any other position
        // is not stored.
        switch (position) {
            case 0:
                AppSettings.getInstance().setRedDotCount(2, count);
                break;
            case 1:
                AppSettings.getInstance().setRedDotCount(3, count);
                break;
            case 2:
                AppSettings.getInstance().setRedDotCount(4, count);
                break;
            case 6:
                AppSettings.getInstance().setRedDotCount(5, count);
                break;
        }
    }

    private void updateTabBadge(int position, int count, boolean show) {
        // A positive count with show set gives a plain red dot; tab 3 never gets one. Without
        // show, the count itself is shown. Zero or a negative count clears both. Example: (1, 5,
        // false) shows 5 on the discovery tab, and (1, 0, false) clears it.
        if (count > 0) {
            if (show) {
                if (position != 3) {
                    bottomNavigationBar.showRedDot(position);
                }
            } else {
                bottomNavigationBar.setBadgeCount(position, count);
            }
        } else {
            bottomNavigationBar.clearBadgeCount(position);
            bottomNavigationBar.hideRedDot(position);
        }
    }

    @Override
    public boolean onClubEvent(int eventType, long clubId, Object data) {
        // Event type 1000 raises the stored notification count for that club before the badge is
        // refreshed. Returning false lets other listeners see the event.
        if (eventType == 1000) {
            ClubUnreadHelper.incrementNotificationCount(clubId);
        }
        ClubUnreadHelper.refreshBadge(this);
        return false;
    }

    private void refreshTabBadges() {
        // Restores badges from the saved counts with show set to true, so they come back as red
        // dots rather than numbers.
        int tabMineCount = AppSettings.getInstance().getRedDotCount(2);
        updateTabBadge(0, tabMineCount, true);

        int tabDiscoveryCount = AppSettings.getInstance().getRedDotCount(3);
        updateTabBadge(1, tabDiscoveryCount, true);

        int tabLushuCount = AppSettings.getInstance().getRedDotCount(4);
        updateTabBadge(2, tabLushuCount, true);

        // 团队
        ClubUnreadHelper.refreshBadge(this);
    }

    private void configureAnalytics() {
        setupMobclickAgent();
    }

    private void setupMobclickAgent() {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // 4 小时内的启动合并为一次会话
        MobclickAgent.setSessionContinueMillis(4 * 60 * 60 * 1000L);
    }

    private void showExitDialog() {
        new StyledAlertDialogBuilder(this)
                .setMessage(R.string.main_exit_content)
                .setNegativeButton(R.string.main_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitRequested = true;
                        finish();
                    }
                })
                .setPositiveButton(R.string.main_exit_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive button: sends the user to the home screen, while the activity
                        // and the running workout stay alive.
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(homeIntent);
                    }
                })
                .setTitle(R.string.confirm)
                .show();
    }

    @Override
    public void setTimerState(int status) {
        bottomNavigationBar.setSportStatus(status);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onSportStopped() {
    }

    @Override
    public void showLoadingError(int progress) {
    }

    @Override
    public void updateTime(long remoteId) {
        // Called for an unfinished workout. It posts a notification and shows a dialog that offers
        // a fix guide, stop or resume for remoteId.
        showUnfinishedWorkoutNotification();
        final long workoutId = remoteId;
        // Final so the click listener can dismiss it; it is assigned by show() before any click
        // can happen.
        final AlertDialog dialog;
        LayoutInflater inflater = LayoutInflater.from(getNavActivity());
        View view = inflater.inflate(R.layout.dialog_unfinished_tips_layout, new LinearLayout(getNavActivity()));
        dialog = new StyledAlertDialogBuilder(getNavActivity(), R.style.AppTheme_NoBackground_AlertDialog)
                .setView(view)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the dialog marks the workout paused with true, while Stop
                        // passes false.
                        presenter.setWorkoutPaused(workoutId, true);
                    }
                })
                .show();

        View seeFix = view.findViewById(R.id.dialog_workout_unfinished_see_fix);
        View stop = view.findViewById(R.id.dialog_workout_unfinished_stop);
        View resume = view.findViewById(R.id.dialog_workout_unfinished_resume);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_workout_unfinished_see_fix:
                        // Leaves the dialog open, so the user can still choose stop or resume
                        // after reading the guide.
                        openCrashTipsActivity();
                        break;
                    case R.id.dialog_workout_unfinished_stop:
                        presenter.setWorkoutPaused(workoutId, false);
                        dialog.dismiss();
                        break;
                    case R.id.dialog_workout_unfinished_resume:
                        presenter.startWorkout(workoutId);
                        dialog.dismiss();
                        break;
                }
            }
        };

        seeFix.setOnClickListener(listener);
        stop.setOnClickListener(listener);
        resume.setOnClickListener(listener);
    }

    private void showUnfinishedWorkoutNotification() {

        // Returns without posting if there is no foreground activity.
        Activity activity = getNavActivity();
        if (activity == null) {
            return;
        }

        NotificationManager mNotifyMgr = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity)
                .setSmallIcon(R.drawable.notification_48)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentTitle(activity.getString(R.string.sport_dialog_unfinish_fix))
                .setContentText(activity.getString(R.string.sport_dialog_unfinish_content));

        Intent notifyIntent = new Intent(this, CrashTipsActivity.class);
        notifyIntent.setData(Uri.parse(AppUtils.getCrashDocumentUrl()));
        // FLAG_ONE_SHOT lets this PendingIntent be used once; it opens the same crash guide as
        // openCrashTipsActivity.
        PendingIntent resultIntent = PendingIntent.getActivity(
                activity, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultIntent);
        // Uses the notification ID that openCrashTipsActivity cancels, so opening the guide from
        // the dialog also removes this notification.
        mNotifyMgr.notify(R.id.notification_crash_tips, builder.build());
    }

    private void openCrashTipsActivity() {
        Intent intent = new Intent(this, CrashTipsActivity.class);
        intent.setData(Uri.parse(AppUtils.getCrashDocumentUrl()));
        startActivity(intent);

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(R.id.notification_crash_tips);
    }
}
