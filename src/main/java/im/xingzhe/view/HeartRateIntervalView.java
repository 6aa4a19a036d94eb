/*
 * Shows how a workout's time splits across five heart-rate zones. Each zone row gets its time, its
 * percentage and a progress arc, and one zone at a time is highlighted with its title, bpm range
 * and description. bindWorkout computes the zone bounds and percentages on an IO thread, then
 * refreshViews fills the rows on the main thread, starts the arc animation and selects the zone
 * with the most time. Zone index 0 to 4 maps to the z1 to z5 views, to entry i + 1 of the percent
 * array, and to bounds i + 1 and i + 2.
 */
package im.xingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.HeartrateSectionSettingActivity;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.HeartrateSection;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.shape.ShapeFactory;
import im.xingzhe.util.text.TextSpanUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HeartRateIntervalView extends BaseIntervalView {

    private static final String TAG = "HeartRateIntervalView";

    // 区间文字标题
    private String[] titles;

    // 区间文字内容
    private String[] contents;

    // 所选中的区间
    private int selectedIndex = -1;

    // 正常状态的颜色
    private int[] normalColors;

    // 选中状态的颜色
    private int[] selectedColors;

    // 运动时长
    private long workoutDuration;

    // 心率区间
    private int[] sectionBounds;

    // 心率(Heart Rate)占比
    private int[] sectionPercents;

    /**
     * Per-zone "low-high bpm" text. It stays null until the first refreshViews, which is how
     * selectZone ignores taps that arrive before data.
     */
    private String[] sectionLabels;

    /**
     * Arc sweep per zone in degrees: 210 for the zone with the largest share and proportionally
     * less for the others; built in refreshViews.
     */
    private float[] arcAngles;

    // 设置心率区间
    private TextView settingsLink;

    // Heart Rate Zone View
    private RelativeLayout zone5Layout;
    private ProgressSectionView zone5Progress;
    private TextView zone5Duration;
    private TextView zone5Rate;

    private RelativeLayout zone4Layout;
    private ProgressSectionView zone4Progress;
    private TextView zone4Duration;
    private TextView zone4Rate;

    private RelativeLayout zone3Layout;
    private ProgressSectionView zone3Progress;
    private TextView zone3Duration;
    private TextView zone3Rate;

    private RelativeLayout zone2Layout;
    private ProgressSectionView zone2Progress;
    private TextView zone2Duration;
    private TextView zone2Rate;

    private RelativeLayout zone1Layout;
    private ProgressSectionView zone1Progress;
    private TextView zone1Duration;
    private TextView zone1Rate;

    /**
     * These four lists hold the views in zone order 1 to 5, so a list index equals the zone index
     * 0 to 4 used everywhere else.
     */
    private List<RelativeLayout> zoneLayouts;

    List<ProgressSectionView> progressViews;

    private List<TextView> durationViews;

    private List<TextView> rateViews;

    private TextView titleText;
    private TextView contentText;

    public HeartRateIntervalView(Context context) {
        this(context, null);
    }

    public HeartRateIntervalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartRateIntervalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);

        // Inflated with this as the parent and attached, so the findViewById calls below can find
        // the rows.
        LayoutInflater.from(context).inflate(R.layout.heartrate_initerval_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        titles = getResources().getStringArray(R.array.heart_rate_interval_titles);
        contents = getResources().getStringArray(R.array.heart_rate_interval_contents);

        // Index 0 to 4 matches zones 1 to 5; selectZone uses both this array and selectedColors to
        // style the highlighted row.
        normalColors = new int[]{
                getResources().getColor(R.color.history_heart_rate_interval_z1),
                getResources().getColor(R.color.history_heart_rate_interval_z2),
                getResources().getColor(R.color.history_heart_rate_interval_z3),
                getResources().getColor(R.color.history_heart_rate_interval_z4),
                getResources().getColor(R.color.history_heart_rate_interval_z5)
        };

        selectedColors = new int[]{
                getResources().getColor(R.color.history_heart_rate_interval_select_z1),
                getResources().getColor(R.color.history_heart_rate_interval_select_z2),
                getResources().getColor(R.color.history_heart_rate_interval_select_z3),
                getResources().getColor(R.color.history_heart_rate_interval_select_z4),
                getResources().getColor(R.color.history_heart_rate_interval_select_z5)
        };

        settingsLink = (TextView) findViewById(R.id.tv_heart_rate_setting);

        zone5Layout = (RelativeLayout) findViewById(R.id.ll_select_view_z5);
        zone5Progress = (ProgressSectionView) findViewById(R.id.view_progress_z5);
        zone5Duration = (TextView) findViewById(R.id.ftv_duration_z5);
        zone5Rate = (TextView) findViewById(R.id.ftv_rate_z5);

        zone4Layout = (RelativeLayout) findViewById(R.id.ll_select_view_z4);
        zone4Progress = (ProgressSectionView) findViewById(R.id.view_progress_z4);
        zone4Duration = (TextView) findViewById(R.id.ftv_duration_z4);
        zone4Rate = (TextView) findViewById(R.id.ftv_rate_z4);

        zone3Layout = (RelativeLayout) findViewById(R.id.ll_select_view_z3);
        zone3Progress = (ProgressSectionView) findViewById(R.id.view_progress_z3);
        zone3Duration = (TextView) findViewById(R.id.ftv_duration_z3);
        zone3Rate = (TextView) findViewById(R.id.ftv_rate_z3);

        zone2Layout = (RelativeLayout) findViewById(R.id.ll_select_view_z2);
        zone2Progress = (ProgressSectionView) findViewById(R.id.view_progress_z2);
        zone2Duration = (TextView) findViewById(R.id.ftv_duration_z2);
        zone2Rate = (TextView) findViewById(R.id.ftv_rate_z2);

        zone1Layout = (RelativeLayout) findViewById(R.id.ll_select_view_z1);
        zone1Progress = (ProgressSectionView) findViewById(R.id.view_progress_z1);
        zone1Duration = (TextView) findViewById(R.id.ftv_duration_z1);
        zone1Rate = (TextView) findViewById(R.id.ftv_rate_z1);

        titleText = (TextView) findViewById(R.id.tv_select_interval_title);
        contentText = (TextView) findViewById(R.id.tv_select_interval_content);

        zoneLayouts = new ArrayList<>();
        zoneLayouts.add(zone1Layout);
        zoneLayouts.add(zone2Layout);
        zoneLayouts.add(zone3Layout);
        zoneLayouts.add(zone4Layout);
        zoneLayouts.add(zone5Layout);

        progressViews = new ArrayList<>();
        progressViews.add(zone1Progress);
        progressViews.add(zone2Progress);
        progressViews.add(zone3Progress);
        progressViews.add(zone4Progress);
        progressViews.add(zone5Progress);

        durationViews = new ArrayList<>();
        durationViews.add(zone1Duration);
        durationViews.add(zone2Duration);
        durationViews.add(zone3Duration);
        durationViews.add(zone4Duration);
        durationViews.add(zone5Duration);

        rateViews = new ArrayList<>();
        rateViews.add(zone1Rate);
        rateViews.add(zone2Rate);
        rateViews.add(zone3Rate);
        rateViews.add(zone4Rate);
        rateViews.add(zone5Rate);

        // One listener serves all five rows and the settings link, telling them apart by view id.
        zone1Layout.setOnClickListener(zoneClickListener);
        zone2Layout.setOnClickListener(zoneClickListener);
        zone3Layout.setOnClickListener(zoneClickListener);
        zone4Layout.setOnClickListener(zoneClickListener);
        zone5Layout.setOnClickListener(zoneClickListener);
        settingsLink.setOnClickListener(zoneClickListener);
    }

    @Override
    public void bindWorkout(IWorkout workout) {

        // The duration is stored on the calling thread before the async work, and refreshViews
        // later reads it to turn each percentage into time.
        this.workoutDuration = workout.getDuration();

        // computeSections runs on the IO scheduler because it may parse data or compute and save
        // it; refreshViews then runs on the main thread because it touches views. Errors are only
        // logged, leaving the views unchanged.
        Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(IWorkout workout) {
                        computeSections(workout);
                        return Observable.just(workout);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IWorkout>() {
                    @Override
                    public void call(IWorkout workout) {
                        refreshViews();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "bindWorkout failed", throwable);
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * These overrides give the base class the zone colors, the arc angles (null until the first
     * refresh) and the progress views, all in zone order.
     */
    @Override
    public int[] getColors() {
        return normalColors;
    }

    @Override
    public float[] getProgressValues() {
        return arcAngles;
    }

    @Override
    public List<ProgressSectionView> getSections() {
        return progressViews;
    }

    /**
     * 计算区间;
     */
    private void computeSections(IWorkout workout) {

        // If the workout already stores a segment string, it is parsed. Otherwise the zones are
        // computed from the workout, and the JSON is written back and saved, so later binds parse
        // the stored string instead.
        HeartrateSection heartrateSection = new HeartrateSection();
        String segmentHr = workout.getSegmentHr();
        BikeLogger.logVerbose("zdf", "setPieChartData, segmentHr = " + segmentHr);
        if (!TextSpanUtils.isEmptyOrNull(segmentHr)) {
            heartrateSection.init(segmentHr);
        } else {
            heartrateSection.init(workout);
            workout.setSegmentHr(heartrateSection.toJsonString());
            workout.save();
        }

        // The rest of the class reads bounds at indices 1 to 6 and percents at indices 1 to 5.
        sectionBounds = heartrateSection.getSections();
        sectionPercents = heartrateSection.getPercents();
    }

    /**
     * 初始化数据，和 View 绑定;
     */
    @SuppressLint("SetTextI18n")
    private void refreshViews() {

        // Stops if computeSections never produced data.
        if (sectionBounds == null || sectionPercents == null) return;

        sectionLabels = new String[5];
        // Example: bounds at indices 1 to 6 of 100, 120, 140, 160, 180 and 200 give the labels
        // 100-120bpm through 180-200bpm.
        sectionLabels[0] = sectionBounds[1] + "-" + sectionBounds[2] + "bpm";
        sectionLabels[1] = sectionBounds[2] + "-" + sectionBounds[3] + "bpm";
        sectionLabels[2] = sectionBounds[3] + "-" + sectionBounds[4] + "bpm";
        sectionLabels[3] = sectionBounds[4] + "-" + sectionBounds[5] + "bpm";
        sectionLabels[4] = sectionBounds[5] + "-" + sectionBounds[6] + "bpm";

        int maxPercent = findMaxPercent();

        arcAngles = new float[this.zoneLayouts.size()];
        for (int i = 0; i < this.zoneLayouts.size(); i++) {

            // Every row is reset to the plain gray background before a zone is selected again.
            Drawable drawable = ShapeFactory.create(context).setCornerRadius(4.0f).setColorRes(R.color.grey_f7f7f7).build();
            zoneLayouts.get(i).setBackground(drawable);

            // Takes the zone's percent of the total duration, scaled by 1000 before formatting.
            // Example: workoutDuration 3600 and 25% give 3600 * 1000 * 25 / 100 = 900000; the
            // multiplication happens in long before the float division.
            long duration = (long) (workoutDuration * 1000 * sectionPercents[i + 1] / 100.0f);
            durationViews.get(i).setText(TimeFormatter.formatDuration(duration, 2));
            rateViews.get(i).setText(sectionPercents[i + 1] + "%");

            // The zone with the largest percentage gets the full 210 degrees, and each other zone
            // gets its share truncated to an integer. Example: a maximum of 40% and a zone at 10%
            // give 10 / 40 * 210 = 52.5, stored as 52. If all percents are 0, each equals the
            // maximum and every arc is 210.
            float angle = 210.0f;
            if (maxPercent != sectionPercents[i + 1])
                angle = new BigDecimal((float) sectionPercents[i + 1] / maxPercent * 210.0f).intValue();

            arcAngles[i] = angle;
        }

        // The arcs start animating first, then the largest zone is highlighted.
        animateProgress();
        selectZone(findLargestZoneIndex());
    }

    @SuppressLint("SetTextI18n")
    private void selectZone(int zone) {

        // Tapping the zone that is already selected, or any zone before the labels exist, does
        // nothing.
        if (selectedIndex == zone || sectionLabels == null) return;

        // The highlighted row gets its selected fill with a stroke width of 8 in the zone's normal
        // color, and its time and percent text take the zone 5 color.
        Drawable drawable = ShapeFactory.create(context).setCornerRadius(4.0f)
                .setColor(selectedColors[zone]).setStroke(8, normalColors[zone]).build();

        zoneLayouts.get(zone).setBackground(drawable);
        durationViews.get(zone).setTextColor(normalColors[4]);
        rateViews.get(zone).setTextColor(normalColors[4]);

        titleText.setText(titles[zone] + sectionLabels[zone]);
        contentText.setText(contents[zone]);

        // The previous row, if any, goes back to gray fill and gray text after the new row is
        // styled; the early return above means the two indices never coincide.
        if (selectedIndex != -1) {
            Drawable deselectDrawable = ShapeFactory.create(context).setCornerRadius(4.0f).setColorRes(R.color.grey_f7f7f7).build();
            zoneLayouts.get(selectedIndex).setBackground(deselectDrawable);
            durationViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.grey_556174));
            rateViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.grey_556174));
        }

        selectedIndex = zone;
    }

    // 获取运动最多的区间(Heart Rate Zone)
    private int findLargestZoneIndex() {
        // Scans the percents from index 1 with a strict comparison, so ties keep the lower zone;
        // subtracting 1 turns the percent index into a zone index. Example: percents 1 to 5 of 10,
        // 30, 30, 20 and 10 give index 2, which is zone 1.
        int largest = sectionPercents[1];
        int index = 1;
        for (int i = 1; i < sectionPercents.length; i++) {
            if (sectionPercents[i] > largest) {
                largest = sectionPercents[i];
                index = i;
            }
        }
        return index - 1;
    }

    private int findMaxPercent() {
        // Uses the same scan as findLargestZoneIndex but returns the value; refreshViews divides
        // by it to scale the arcs.
        int maxPercent = sectionPercents[1];
        for (int i = 1; i < sectionPercents.length; i++) {
            if (sectionPercents[i] > maxPercent) {
                maxPercent = sectionPercents[i];
            }
        }
        return maxPercent;
    }

    private View.OnClickListener zoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Row ids map to zones 0 to 4; the settings link records an analytics event and starts
            // HeartrateSectionSettingActivity from this view's context.
            switch (v.getId()) {
                case R.id.ll_select_view_z1:
                    selectZone(0);
                    break;
                case R.id.ll_select_view_z2:
                    selectZone(1);
                    break;
                case R.id.ll_select_view_z3:
                    selectZone(2);
                    break;
                case R.id.ll_select_view_z4:
                    selectZone(3);
                    break;
                case R.id.ll_select_view_z5:
                    selectZone(4);
                    break;
                case R.id.tv_heart_rate_setting:
                    MobclickAgent.onEventValue(context, "v20_mine_info_hr_section", null, 1);
                    Intent intent = new Intent(context, HeartrateSectionSettingActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };
}
