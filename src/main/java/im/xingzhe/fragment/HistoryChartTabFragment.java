/*
 * Shows a workout's charts split across bottom-navigation tabs, each backed by a child fragment
 * for speed, heart rate, cadence or power. setWorkout builds the tabs once: two for sports 1 and
 * 2, four otherwise. updateWorkout starts a new presenter, whose callbacks showExtraInfo,
 * showExtraTrack and showCalcResult are cached here and forwarded to each child that exists.
 * createShareView later builds one share view from the cached data once all of it has arrived.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.presetner.TrackPointChartPresenterImpl;
import im.xingzhe.mvp.presetner.compare.TrackPresenter;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.mvp.view.fragment.HistoryChartCadenceFragment;
import im.xingzhe.mvp.view.fragment.HistoryChartHeartRateFragment;
import im.xingzhe.mvp.view.fragment.HistoryChartPowerFragment;
import im.xingzhe.mvp.view.fragment.HistoryChartSpeedFragment;
import im.xingzhe.mvp.view.widget.BottomNavigationBar;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.view.ShareChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史详情图表界面
 */
public class HistoryChartTabFragment extends BaseFragment implements WorkoutDetailActivity.WorkoutTab, WorkoutExtraInfoView {

    private static final String TAG = "HistoryChartTabFragment";
    @InjectView(R.id.ll_share_view)
    LinearLayout mLlShareView;
    @InjectView(R.id.main_container)
    FrameLayout main_container;
    @InjectView(R.id.bnb_tab)
    BottomNavigationBar mBnbTab;

    /**
     * Set once the speed tab's charts have been refreshed on first visibility, and never cleared.
     */
    boolean tabAnimated;

    private IWorkout workout;
    private WorkoutExtraInfo extraInfo;

    private TrackPresenter chartPresenter;

    private int axisMode;
    private double axisTotal;

    /**
     * Makes setupTabs run once per fragment, even if setWorkout later receives a workout of
     * another sport.
     */
    private boolean tabsInitialized;

    // tab的fragment
    private List<Fragment> tabFragments;

    /**
     * Cadence and power stay null in two-tab mode, so every forwarding call checks for null first.
     */
    private HistoryChartSpeedFragment speedFragment;
    private HistoryChartHeartRateFragment heartRateFragment;
    private HistoryChartCadenceFragment cadenceFragment;
    private HistoryChartPowerFragment powerFragment;    // 功率;

    private Handler handler = new Handler();
    /**
     * Becomes true after showExtraInfo, or at once for sport 8. isReady and createShareView read
     * it.
     */
    private boolean dataLoaded = false;
    /**
     * -1 means no child has been shown yet, which makes showTab add the first child rather than
     * hide and show.
     */
    private int currentTab = -1;

    /**
     * tabIcons and tabTitles are indexed in parallel by tab position 0 to 3.
     */
    private int[] tabIcons = new int[]{
            R.drawable.tab_history_speed,
            R.drawable.tab_history_heart_rate,
            R.drawable.tab_history_cadence,
            R.drawable.tab_history_power
    };
    private int[] tabTitles = new int[]{
            R.string.tab_history_speed,
            R.string.tab_history_heart_rate,
            R.string.tab_history_cadence,
            R.string.tab_history_power
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_history_chart, container, false);
        ButterKnife.inject(this, view);
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!tabAnimated) {
                if (speedFragment != null) {
                    speedFragment.refreshCharts();
                    tabAnimated = true;
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setWorkout builds the tabs before updateWorkout starts the presenter, so the child
        // fragments exist before any callback is forwarded.
        IWorkout workout = ((WorkoutDetailActivity) getActivity()).getCurrentWorkout();
        setWorkout(workout);

        updateWorkout(workout);
    }

    /**
     * 设置bnb的tab fragment
     * * bnb tab 选中的ui逻辑
     * * bnb tab item的红点提示设置
     */
    private void setupTabs(int tabCount, IWorkout workout) {
        tabFragments = new ArrayList<>();
        mBnbTab.setTabTextColor(R.color.selector_history_chart_text);
        // Two-tab mode labels the first tab with the pace title and shows a red dot only on the
        // heart rate tab.
        if (tabCount == 2) {
            mBnbTab.addTab(tabIcons[0], R.string.tab_history_pace);
            mBnbTab.addTab(tabIcons[1], tabTitles[1]);
            speedFragment = HistoryChartSpeedFragment.newInstance(workout);
            heartRateFragment = HistoryChartHeartRateFragment.newInstance(workout);
            tabFragments.add(speedFragment);
            tabFragments.add(heartRateFragment);
            updateRedDot(1);
        } else {
            // The speed tab at position 0 never gets a red dot.
            for (int i = 0; i < tabTitles.length; i++) {
                mBnbTab.addTab(tabIcons[i], tabTitles[i]);
                if (i != 0) {
                    updateRedDot(i);
                }
            }
            speedFragment = HistoryChartSpeedFragment.newInstance(workout);
            heartRateFragment = HistoryChartHeartRateFragment.newInstance(workout);
            cadenceFragment = HistoryChartCadenceFragment.newInstance(workout);
            powerFragment = HistoryChartPowerFragment.newInstance(workout);
            tabFragments.add(speedFragment);
            tabFragments.add(heartRateFragment);
            tabFragments.add(cadenceFragment);
            tabFragments.add(powerFragment);
        }
        // Selection happens before the listener is installed; showTab(0) at the end adds the first
        // child.
        mBnbTab.selectTab(0);
        mBnbTab.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // After showing the child, the tab's stored red-dot flag is set to false, so the
                // following updateRedDot reads false and hides the dot. Position 0 has no flag.
                showTab(position);
                switch (position) {
                    case 1:
                        ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_history_heartrate_reddot", Boolean.valueOf(false));
                        break;
                    case 2:
                        ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_history_cadence_reddot", Boolean.valueOf(false));
                        break;
                    case 3:
                        ((BaseSharedPreference) AppSettings.getInstance()).putValue("key_history_power_reddot", Boolean.valueOf(false));
                        break;
                }
                if (position != 0) {
                    updateRedDot(position);
                }
            }

            @Override
            public void onTabReselected(int position) {

            }
        });
        showTab(0);
    }

    /**
     * Position must be 1 to 3, mapped to array index position minus 1. For example, position 2
     * reads the cadence key. Each flag defaults to true, so a dot shows until its tab is first
     * opened.
     */
    private void updateRedDot(int position) {
        boolean[] showRedDots = new boolean[]{
                ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_history_heartrate_reddot", true),
                ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_history_cadence_reddot", true),
                ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_history_power_reddot", true),
        };
        boolean showRedDot = showRedDots[position - 1];
        if (showRedDot) {
            mBnbTab.showRedDot(position);
        } else {
            mBnbTab.hideRedDot(position);
        }
    }

    /**
     * 通过fragment的hide与show 维持fragment状态
     */
    private void showTab(int index) {
        // Ignores negative indexes and the tab already shown. The index must also be a valid
        // position in tabFragments.
        if (index < 0 || index >= 5 || index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // After the first add, switching hides the current child and either adds the target or
        // shows it, so each child keeps its state.
        if (currentTab >= 0) {
            if (!tabFragments.get(index).isAdded()) {
                transaction.hide(tabFragments.get(currentTab)).add(R.id.main_container, tabFragments.get(index));
            } else {
                transaction.hide(tabFragments.get(currentTab)).show(tabFragments.get(index));
            }
        } else {
            transaction.add(R.id.main_container, tabFragments.get(index));
        }
        // Allows the commit even after the activity has saved its state, at the cost that the
        // change may be lost on restore.
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    @Override
    public void setWorkout(IWorkout workout) {
        // Ignored for a null workout or an unattached fragment.
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;

        // Sports 2 and 1 get two tabs; every other sport gets four.
        if (!tabsInitialized) {
            if (workout.getSport() == 2
                    || workout.getSport() == 1) {
                setupTabs(2, workout);
            } else {
                setupTabs(4, workout);
            }
            tabsInitialized = true;
        }
    }

    @Override
    public void updateWorkout(IWorkout workout) {
        if (workout == null || !isAdded() || isDetached()) {
            return;
        }
        this.workout = workout;

        if (workout.getSport() == 8) {
            //不计算成绩，直接标记extraInfo加载完成
            dataLoaded = true;
        }
        // The previous presenter is destroyed before the new one replaces it.
        if (chartPresenter != null) {
            chartPresenter.destroy();
        }
        chartPresenter = new TrackPointChartPresenterImpl(this);
        chartPresenter.showSegment(workout, null);

        if (workout.getSport() == 2 || workout.getSport() == 1) {
            //显示成绩
            chartPresenter.showWorkout(workout);
        }
    }

    @Override
    public void showLoading() {

    }

    /**
     * 显示extra
     */
    @Override
    public void showExtraInfo(WorkoutExtraInfo data) {
        this.extraInfo = data;
        dataLoaded = true;
        // Each existing child receives the extra info before the track request below.
        if (speedFragment != null) {
            speedFragment.showExtraInfo(data);
        }
        if (heartRateFragment != null) {
            heartRateFragment.showExtraInfo(data);
        }
        if (cadenceFragment != null) {
            cadenceFragment.showExtraInfo(data);
        }
        if (powerFragment != null) {
            powerFragment.showExtraInfo(data);
        }
        // 1: 按距离, 2: 按时间
        axisMode = workout.getDistance() != 0 ? 1 : 2;
        // For example, distance 0 and duration 1800 gives axisMode 2 and axisTotal 1800.
        axisTotal = axisMode == 1 ? workout.getDistance() : workout.getDuration();
        //开始执行数据加载操作
        chartPresenter.showTrack(workout, axisTotal, null);
    }

    /**
     * Cached for createShareView; they are set only when showExtraTrack receives valid lists.
     */
    List<ITrackPoint> trackPoints;
    List<Double> pointValues;

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> values) {
        // Lists must be non-empty and of equal length, pairing each point with the value at the
        // same index.
        if (trackPoints == null || values == null
                || trackPoints.size() == 0
                || trackPoints.size() != values.size()) {
            return;
        }
        this.trackPoints = trackPoints;
        this.pointValues = values;
        if (speedFragment != null) {
            speedFragment.showExtraTrack(trackPoints, values);
        }
        if (heartRateFragment != null) {
            heartRateFragment.showExtraTrack(trackPoints, values);
        }
        if (cadenceFragment != null) {
            cadenceFragment.showExtraTrack(trackPoints, values);
        }
        if (powerFragment != null) {
            powerFragment.showExtraTrack(trackPoints, values);
        }
    }

    /**
     * Null until showCalcResult arrives; createShareView passes it along even when null.
     */
    PaceTracker paceData;

    @Override
    public void showCalcResult(PaceTracker data) {
        this.paceData = data;
        // speedFragment is created in both setupTabs branches, so it is non-null once the tabs
        // exist.
        speedFragment.showCalcResult(data);
    }

    @Override
    public void setShareMode(boolean shareMode) {

    }

    @Override
    public List<View> getViews() {
        // Always one element, which is null when createShareView lacks data.
        List<View> pages = new ArrayList<>();
        View shareView = createShareView();
        pages.add(shareView);
        return pages;
    }

    public View createShareView() {
        View share = null;
        // Every piece of cached data must be present. On success the built view is appended to
        // mLlShareView, so each call adds another child there.
        if (this.dataLoaded && this.workout != null && this.extraInfo != null && trackPoints != null && pointValues != null) {
            ShareChartView chartView = new ShareChartView(getActivity());
            share = chartView.buildCharts(workout, extraInfo, paceData, trackPoints, pointValues);
            mLlShareView.addView(share);
        } else {
            // Without data, the user sees a loading toast and null is returned.
            showToastRes(R.string.dialog_loading);
        }
        return share;
    }

    @Override
    public boolean isReady() {
        // Checks only the flag, so createShareView can still find the track data missing.
        return dataLoaded;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected view fields through the generated injector's reset.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if updateWorkout never passed its guard.
        if (chartPresenter != null) {
            chartPresenter.destroy();
        }
    }
}
