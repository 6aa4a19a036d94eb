/*
 * Shows a workout's power analysis: a power chart, a power interval breakdown, normalized power
 * and intensity factor, and a training-load panel whose color and text depend on the load score.
 * The workout comes from the fragment arguments in onViewCreated. Summary data arrives through
 * showExtraInfo and per-point data through showExtraTrack, and either may come before or after the
 * views exist. Both are cached in fields, and updateViews and updateChart combine them, drawing
 * only when track points, powers and a summary with power are all present and the chart is on
 * screen. Without positive average power, a placeholder with a learn-more button replaces the
 * power panels.
 */
package im.xingzhe.mvp.view.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.calc.PaceTracker;
import im.xingzhe.chart.line.PowerChartView;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.WorkoutExtraInfo;
import im.xingzhe.mvp.view.compare.WorkoutExtraInfoView;
import im.xingzhe.view.PowerIntervalView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 功率图表
 */
public class HistoryChartPowerFragment extends BaseViewFragment implements WorkoutExtraInfoView {

    private final static String TAG = "HistoryChartPowerFragment";
    @InjectView(R.id.powerChartView)
    PowerChartView powerChartView;
    @InjectView(R.id.powerIntervalView)
    PowerIntervalView powerIntervalView;
    @InjectView(R.id.ll_none_view)
    LinearLayout mLlNoneView;
    @InjectView(R.id.tv_none_chart1)
    TextView mTvNoneChart1;
    @InjectView(R.id.tv_none_chart2)
    TextView mTvNoneChart2;
    @InjectView(R.id.tv_none_chart3)
    TextView mTvNoneChart3;
    @InjectView(R.id.iv_none_chart)
    ImageView mIvNoneChart;
    /**功率标准化(NP)*/
    @InjectView(R.id.ll_np_if)
    LinearLayout mLlNpIf;
    @InjectView(R.id.ll_xoss)
    LinearLayout mLlXOSS;
    @InjectView(R.id.tv_np_title)
    TextView mTvNpTitle;
    @InjectView(R.id.tv_title_np_r)
    TextView mTvTitleNpR;
    @InjectView(R.id.tv_if_title)
    TextView mTvIfTitle;
    @InjectView(R.id.tv_title_if_r)
    TextView mTvTitleIfR;
    @InjectView(R.id.tv_if_r)
    TextView mTvIfR;
    @InjectView(R.id.tv_np_r)
    TextView mTvNpR;
    @InjectView(R.id.ftv_standardization_power)
    TextView mFtvStandardizationPower;
    @InjectView(R.id.tv_standardization_power)
    TextView mTvStandardizationPower;
    @InjectView(R.id.ftv_intensity_factor)
    TextView mFtvIntensityFactor;
    @InjectView(R.id.tv_intensity_factor)
    TextView mTvIntensityFactor;
    @InjectView(R.id.iv_power_brand)
    ImageView mIvPowerBrand;
    @InjectView(R.id.iv_brand_notice)
    ImageView mIvBrandNotice;
    /** 训练负荷*/
    @InjectView(R.id.ll_tss)
    LinearLayout mLlTss;
    @InjectView(R.id.rl_tss)
    RelativeLayout mRlTss;
    @InjectView(R.id.iv_power_tss)
    ImageView mIvPowerTss;
    @InjectView(R.id.fl_power_tss)
    FrameLayout mFlPowerTss;
    @InjectView(R.id.tv_power_tss_score)
    TextView mTvPowerTssScore;
    @InjectView(R.id.tv_power_tss_tired)
    TextView mTvPowerTssTired;
    @InjectView(R.id.tv_power_tss_title)
    TextView mTvPowerTssTitle;
    @InjectView(R.id.tv_power_tss_content)
    TextView mTvPowerTssContent;
    @InjectView(R.id.tv_notice)
    TextView mTvNotice;
    /**
     * Read from the arguments in onViewCreated and null before that, which showExtraInfo checks
     * before touching the views.
     */
    private IWorkout workout;
    // TSS疲劳检测分界线
    private final int tssThreshold1 = 150;
    /**
     * With tssThreshold1 and tssThreshold3 these split scores into four bands in updateTssViews:
     * below 150, from 150 up to but excluding 300, from 300 through 450 inclusive, and above 450.
     */
    private final int tssThreshold2 = 300;
    private final int tssThreshold3 = 450;


    /**
     * The workout is stored as a parcelable under the key "workout", and onViewCreated reads it
     * back from there, so the fragment relies on being built through this method.
     */
    public static HistoryChartPowerFragment newInstance(IWorkout workout) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("workout", workout);
        HistoryChartPowerFragment fragment = new HistoryChartPowerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Summary from showExtraInfo. Its average power decides whether the power panels appear, and
     * its max and average power are handed to the chart.
     */
    private WorkoutExtraInfo extraInfo;
    /**
     * 1 when the chart axis is distance, 2 when it is duration. updateViews sets it together with
     * axisLength before updateChart reads both.
     */
    private int chartType;
    private double axisLength;

    /** 轨迹点数据。 */
    List<ITrackPoint> trackPoints;
    /** 各点对应的功率数据。 */
    List<Double> powers;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_chart_power, container, false);
        // Injection has to happen here, before onViewCreated calls updateViews, because that
        // method uses the injected fields.
        ButterKnife.inject(this, view);
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        workout = getArguments().getParcelable("workout");
        // If showExtraInfo has not run yet, extraInfo is null and this pass shows the placeholder
        // until a later showExtraInfo call runs updateViews again.
        updateViews();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (powerChartView != null) {
            powerChartView.animateIn();
        }
    }

    @OnClick(R.id.btn_none_chart)
    public void onClick() {
        // Opens an explanatory web page and records an analytics event with value 1 for the
        // learn-power action.
        IntentJumper.openWebPage(getContext(), "http://www.docs.example/document/407", null, true);
        MobclickAgent.onEventValue(getContext(), "v30_learn_power", null, 1);
    }

    @OnClick(R.id.rl_power_tss_tired)
    public void onTssNoticeClick() {
        Spanned tssTiredInfo = null;
        // From Android N the overload taking a mode flag is used; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tssTiredInfo = Html.fromHtml(getString(R.string.power_tss_tired), Html.FROM_HTML_MODE_LEGACY);
        } else {
            tssTiredInfo = Html.fromHtml(getString(R.string.power_tss_tired));
        }
        new StyledAlertDialogBuilder(getContext()).setMessage(tssTiredInfo).show();
    }


    @OnClick(R.id.ll_xoss)
    public void onNpIfTssClick() {
        Spanned npIfTssInfo = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The text variant follows the brand icon's visibility, which updateTssViews sets to
            // visible only for location sources 6 and 10. The dialog content therefore follows the
            // same case split as the panel.
            npIfTssInfo = Html.fromHtml(mIvPowerBrand.getVisibility() == View.VISIBLE ? getString(R.string.power_np_if_tss_r) : getString(R.string.power_np_if_tss), Html.FROM_HTML_MODE_LEGACY);
        } else {
            npIfTssInfo = Html.fromHtml(mIvPowerBrand.getVisibility() == View.VISIBLE ? getString(R.string.power_np_if_tss_r) : getString(R.string.power_np_if_tss));
        }
        new StyledAlertDialogBuilder(getContext()).setMessage(npIfTssInfo).show();
    }


    private void updateChart() {
        // powerChartView is GONE whenever extraInfo is null or has no positive average power, so
        // isShown() being true also guarantees extraInfo is non-null here. isShown is also false
        // when any ancestor is not visible, so a hidden fragment draws nothing.
        if (trackPoints != null && powers != null && powerChartView.isShown()) {
            powerChartView.setPointData(workout, extraInfo.getMaxPower(), extraInfo.getAvgPower(), axisLength, chartType, trackPoints, powers);
        }
    }

    private void updateViews() {

        // Example: distance 12500 gives chartType 1 and axisLength 12500; distance 0 with duration
        // 3600 gives chartType 2 and axisLength 3600.
        chartType = workout.getDistance() != 0 ? 1 : 2;
        axisLength = chartType == 1 ? workout.getDistance() : workout.getDuration();
        // An average power of 0 or below counts as no power data, the same as a missing summary.
        if (extraInfo != null && extraInfo.getAvgPower() > 0) {
            powerChartView.setVisibility(View.VISIBLE);
            mLlNoneView.setVisibility(View.GONE);

            powerIntervalView.setVisibility(View.VISIBLE);
            powerIntervalView.bindWorkout(workout);
            mLlNpIf.setVisibility(View.VISIBLE);
            mLlTss.setVisibility(View.VISIBLE);
            // The NP, IF and load values are filled only on this branch. The else branch hides
            // those panels and leaves their old text in place.
            updateTssViews();
        } else {
            powerChartView.setVisibility(View.GONE);
            powerIntervalView.setVisibility(View.GONE);
            mLlNpIf.setVisibility(View.GONE);
            mLlTss.setVisibility(View.GONE);
            mLlNoneView.setVisibility(View.VISIBLE);
            mTvNoneChart1.setText(R.string.none_power_text1);
            mTvNoneChart2.setText(R.string.none_power_text2);
            mTvNoneChart3.setText(R.string.none_power_text3);
            mIvNoneChart.setImageResource(R.drawable.none_power);
        }
        // Runs on both branches; in the placeholder branch the chart is GONE, so updateChart draws
        // nothing.
        updateChart();

    }

    @SuppressLint({"LongLogTag", "SetTextI18n"})
    private void updateTssViews() {
        // 填充数据
        mFtvStandardizationPower.setText("" + (int) workout.getPowerNP());
        // Three decimals, e.g. 0.8567 shows as 0.857.
        DecimalFormat formatIF = new DecimalFormat("0.000");
        mFtvIntensityFactor.setText(formatIF.format(workout.getPowerIF()));
        double tss = workout.getPowerTSS();
        // One decimal, e.g. 87.26 shows as 87.3.
        DecimalFormat formatTSS = new DecimalFormat("0.0");
        mTvPowerTssScore.setText(formatTSS.format(tss));
        // TSS 疲劳提醒
        if (tssThreshold1 > tss) {
            mTvPowerTssTired.setText(getString(R.string.power_tss_tired1));
            mFlPowerTss.setBackgroundColor(getResources().getColor(R.color.power_tss_tired1));
            mTvPowerTssTitle.setText(getString(R.string.power_tss_tired_title1));
            mTvPowerTssContent.setText(getString(R.string.power_tss_tired_content1));
        } else if (tssThreshold1 <= tss && tss < tssThreshold2) {
            mTvPowerTssTired.setText(getString(R.string.power_tss_tired2));
            mFlPowerTss.setBackgroundColor(getResources().getColor(R.color.power_tss_tired2));
            mTvPowerTssTitle.setText(getString(R.string.power_tss_tired_title2));
            mTvPowerTssContent.setText(getString(R.string.power_tss_tired_content2));
        } else if (tssThreshold2 <= tss && tss <= tssThreshold3) {
            mTvPowerTssTired.setText(getString(R.string.power_tss_tired3));
            mFlPowerTss.setBackgroundColor(getResources().getColor(R.color.power_tss_tired3));
            mTvPowerTssTitle.setText(getString(R.string.power_tss_tired_title3));
            mTvPowerTssContent.setText(getString(R.string.power_tss_tired_content3));
        } else {
            mTvPowerTssTired.setText(getString(R.string.power_tss_tired4));
            mFlPowerTss.setBackgroundColor(getResources().getColor(R.color.power_tss_tired4));
            mTvPowerTssTitle.setText(getString(R.string.power_tss_tired_title4));
            mTvPowerTssContent.setText(getString(R.string.power_tss_tired_content4));
        }
        // Sources 6 and 10 each get their own brand icon and keep the full NP, IF and load layout;
        // every other source takes the else branch.
        if (workout.getLocSource() == 6) {
            mIvPowerBrand.setImageResource(R.drawable.ic_garmin_power);
            mIvPowerBrand.setVisibility(View.VISIBLE);
        } else if (workout.getLocSource() == 10) {
            mIvPowerBrand.setImageResource(R.drawable.ic_xoss_power);
            mIvPowerBrand.setVisibility(View.VISIBLE);
        } else {
            // Without a brand icon, the right-hand NP and IF columns and the rl_tss block are
            // hidden, and the two titles merge into one line.
            mIvPowerBrand.setVisibility(View.GONE);
            mTvTitleNpR.setVisibility(View.GONE);
            mTvTitleIfR.setVisibility(View.GONE);
            mTvNpR.setVisibility(View.GONE);
            mTvIfR.setVisibility(View.GONE);
            mRlTss.setVisibility(View.GONE);

            String np_title_replace = getString(R.string.workout_chart_power_standardization);
            String if_title_replace = getString(R.string.workout_chart_power_intensity_factor);
            // Each resource string loses its last three characters before being joined with "与",
            // so both strings must be at least three characters long.
            mTvNpTitle.setText(np_title_replace.substring(0, np_title_replace.length() - 3) + "与" + if_title_replace.substring(0, if_title_replace.length() - 3));
            mTvIfTitle.setVisibility(View.GONE);

            // The same trimmed titles also replace the two value labels.
            mTvStandardizationPower.setText(np_title_replace.substring(0, np_title_replace.length() - 3));
            mTvIntensityFactor.setText("与" + if_title_replace.substring(0, if_title_replace.length() - 3));
        }
        // The notice text is shown only when the power source equals 1.
        if (workout.getPowerSource() == 1) {
            mTvNotice.setVisibility(View.VISIBLE);
        } else {
            mTvNotice.setVisibility(View.GONE);
        }

    }

    @Override
    public void showExtraInfo(WorkoutExtraInfo extraInfo) {
        // Refreshes the views at once when they exist; otherwise onViewCreated applies it.
        this.extraInfo = extraInfo;
        // powerChartView is non-null only after injection, and workout only after onViewCreated,
        // so both being set means the views are ready for updateViews.
        if (workout != null && powerChartView != null) {
            updateViews();
        }
    }

    @Override
    public void showCalcResult(PaceTracker tracker) {

    }

    @Override
    public void showExtraTrack(List<ITrackPoint> trackPoints, List<Double> powers) {
        // 先缓存，视图已存在时更新图表
        this.trackPoints = trackPoints;
        this.powers = powers;
        // Without views, the data just stays cached, and the updateViews call in onViewCreated
        // later reaches updateChart.
        if (powerChartView != null) {
            updateChart();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The isShown() check inside updateChart means this call only draws when the chart is
        // visible after the change.
        updateChart();
    }
}
