/*
 * Shows how a workout's time splits across four cadence zones: each zone's percent, its share of
 * the duration and a bar whose length is relative to the largest zone. bindWorkout records the
 * duration and then runs computeSections on an IO thread. That step reads cached zone JSON from
 * the workout, or computes it and saves it back. updateViews then runs on the main thread, filling
 * the texts and bar lengths before calling the inherited animateProgress. The overrides getColors,
 * getProgressValues and getSections expose the colors, lengths and bar views in zone order, 1 to
 * 4.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.CadenceSectionSettingActivity;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.CadenceSection;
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

public class CadenceIntervalView extends BaseIntervalView {

    private static final String TAG = "CadenceIntervalView";

    /**
     * Zone 1 to zone 4 in order, matching the indexes of percents and the other zone lists.
     */
    List<ProgressSectionView> progressViews;

    // 转速1视图
    private RelativeLayout zone1Layout;
    private ProgressSectionView zone1Progress;
    private TextView zone1Rate;
    private TextView zone1Duration;
    // 转速2视图
    private RelativeLayout zone2Layout;
    private ProgressSectionView zone2Progress;
    private TextView zone2Rate;
    private TextView zone2Duration;
    // 转速3视图
    private RelativeLayout zone3Layout;
    private ProgressSectionView zone3Progress;
    private TextView zone3Rate;
    private TextView zone3Duration;
    // 转速4视图
    private RelativeLayout zone4Layout;
    private ProgressSectionView zone4Progress;
    private TextView zone4Rate;
    private TextView zone4Duration;
    private TextView settingButton;

    // 视图集合
    private List<RelativeLayout> zoneLayouts;
    private List<TextView> zoneDurationViews;
    private List<TextView> zoneRateViews;

    /**
     * Written by computeSections on the IO thread and read by updateViews on the main thread after
     * observeOn.
     */
    private int[] sections;
    private int[] percents;
    private int[] zoneColors;
    /**
     * Bar lengths per zone; null until updateViews first runs.
     */
    private float[] sectionAngles;
    /**
     * Workout duration as returned by getDuration; updateViews multiplies it by 1000 before
     * formatting.
     */
    private long duration;

    public CadenceIntervalView(Context context) {
        this(context, null);
    }

    public CadenceIntervalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CadenceIntervalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void initialize(final Context context) {
        super.initialize(context);
        // Inflates into this view, so the findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.cadence_initerval_layout, this);

        setOrientation(VERTICAL);

        // Colors in zone order 1 to 4, matching the other per-zone lists.
        zoneColors = new int[4];
        zoneColors[0] = getResources().getColor(R.color.history_cadence_interval_z1);
        zoneColors[1] = getResources().getColor(R.color.history_cadence_interval_z2);
        zoneColors[2] = getResources().getColor(R.color.history_cadence_interval_z3);
        zoneColors[3] = getResources().getColor(R.color.history_cadence_interval_z4);

        settingButton = (TextView) findViewById(R.id.tv_cadence_setting);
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

        // Four parallel lists. Index i must mean zone i + 1 in every list and in percents, because
        // updateViews walks them all with one index.
        zoneLayouts = new ArrayList<>();
        zoneLayouts.add(zone1Layout);
        zoneLayouts.add(zone2Layout);
        zoneLayouts.add(zone3Layout);
        zoneLayouts.add(zone4Layout);

        progressViews = new ArrayList<>();
        progressViews.add(zone1Progress);
        progressViews.add(zone2Progress);
        progressViews.add(zone3Progress);
        progressViews.add(zone4Progress);

        zoneDurationViews = new ArrayList<>();
        zoneDurationViews.add(zone1Duration);
        zoneDurationViews.add(zone2Duration);
        zoneDurationViews.add(zone3Duration);
        zoneDurationViews.add(zone4Duration);

        zoneRateViews = new ArrayList<>();
        zoneRateViews.add(zone1Rate);
        zoneRateViews.add(zone2Rate);
        zoneRateViews.add(zone3Rate);
        zoneRateViews.add(zone4Rate);
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event, then opens the cadence zone settings screen.
                MobclickAgent.onEventValue(context, "v20_mine_info_ca_section", null, 1); //Event
                Intent cIntent = new Intent(context, CadenceSectionSettingActivity.class);
                context.startActivity(cIntent);
            }
        });
    }

    @Override
    public void bindWorkout(final IWorkout workout) {
        // Duration is read on the calling thread before the background work starts.
        CadenceIntervalView.this.duration = workout.getDuration();
        Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(IWorkout iWorkout) {
                        // May write to the database, which is one reason this runs on
                        // Schedulers.io().
                        computeSections(iWorkout);
                        return Observable.just(iWorkout);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IWorkout>() {
                    @Override
                    public void call(IWorkout iWorkout) {
                        updateViews();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the error is only logged and the views keep their previous
                        // content.
                        Log.e(TAG, "bindWorkout failed", throwable);
                    }
                });
        // Kept in the inherited subscriptions list so the work can be cancelled later.
        subscriptions.add(subscription);
    }

    @Override
    public int[] getColors() {
        return zoneColors;
    }

    @Override
    public float[] getProgressValues() {
        return sectionAngles;
    }

    @Override
    public List<ProgressSectionView> getSections() {
        return progressViews;
    }

    private void computeSections(IWorkout workout) {
        CadenceSection cadenceSection = new CadenceSection();
        String segmentCa = workout.getSegmentCa();
        BikeLogger.logVerbose("zdf", "setPieChartData, segmentCa = " + segmentCa);
        // Cached JSON is used when present. Otherwise the zones are computed from the workout and
        // saved, so later binds skip the computation.
        if (!TextSpanUtils.isEmptyOrNull(segmentCa)) {
            cadenceSection.init(segmentCa);
        } else {
            cadenceSection.init(workout);
            workout.setSegmentCa(cadenceSection.toJsonString());
            workout.save();
        }

        sections = cadenceSection.getSections();
        percents = cadenceSection.getPercents();

    }

    @SuppressLint("SetTextI18n")
    private void updateViews(){
        // Returns without touching any view if computeSections has not produced data.
        if (sections == null || percents == null) {
            return;
        }
        // Relies on percents having at least as many entries as zoneLayouts, since both are read
        // with the same index.
        int maxPercent = findMaxPercent();
        sectionAngles = new float[zoneLayouts.size()];
        // Bar length example: percents 40, 30, 20 and 10 give 210, 157, 105 and 52, because 157.5
        // and 52.5 are truncated by intValue. A maximum of 0 makes every bar 0.
        for (int i = 0; i < zoneLayouts.size(); i++) {
            Drawable radiusBackground = ShapeFactory.create(context).setCornerRadius(4.0f).setColor(R.color.grey_f7f7f7).build();
            zoneLayouts.get(i).setBackground(radiusBackground);
            // Zone time is duration × 1000 × percent / 100; for example, a duration of 3600 at 25
            // % gives 900000.
            zoneDurationViews.get(i).setText(TimeFormatter.formatDuration((long) (duration * 1000L * percents[i] / 100.0F), 2));
            zoneRateViews.get(i).setText(percents[i] + "%");
            // 最大占比的区间为满长度 210，其余按比例缩放
            sectionAngles[i] = maxPercent == 0 ? 0 : maxPercent == percents[i] ? 210 : new BigDecimal((float) percents[i] / maxPercent * 210).intValue() ;
        }
        // Runs only after sectionAngles is filled, since getProgressValues returns that array.
        animateProgress();
    }

    /**
     * Starts from the first entry, so an empty percents array throws
     * ArrayIndexOutOfBoundsException.
     */
    private int findMaxPercent() {
        int max = percents[0];
        for (int val : percents) {
            if (val > max) {
                max = val;
            }
        }
        return max;
    }

}
