/*
 * Shows how a workout's time splits across seven power zones. bindWorkout runs PowerSection on an
 * io thread to fill the watt boundaries (sections) and per-zone percentages (percents), then
 * updateViews on the main thread fills each row's duration, percentage and bar length and
 * highlights the zone with the largest share. Every per-zone list and array is indexed 0..6 for
 * Z1..Z7, so the same index reaches a zone's row, bar, texts, colours, title and content. Clicking
 * a row calls selectZone, which moves the highlight. The settings button opens
 * PowerSectionSettingActivity.
 */
package im.xingzhe.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.PowerSectionSettingActivity;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.PowerSection;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.shape.ShapeFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PowerIntervalView extends BaseIntervalView{
    private static final String TAG = "PowerIntervalView";
    
    private RelativeLayout layoutZ1;
    private ProgressSectionView progressZ1;
    private TextView durationZ1;
    private TextView rateZ1;
    private RelativeLayout layoutZ2;
    private ProgressSectionView progressZ2;
    private TextView durationZ2;
    private TextView rateZ2;
    private RelativeLayout layoutZ3;
    private ProgressSectionView progressZ3;
    private TextView durationZ3;
    private TextView rateZ3;
    private RelativeLayout layoutZ4;
    private ProgressSectionView progressZ4;
    private TextView durationZ4;
    private TextView rateZ4;
    private RelativeLayout layoutZ5;
    private ProgressSectionView progressZ5;
    private TextView durationZ5;
    private TextView rateZ5;
    private RelativeLayout layoutZ6;
    private ProgressSectionView progressZ6;
    private TextView durationZ6;
    private TextView rateZ6;
    private RelativeLayout layoutZ7;
    private ProgressSectionView progressZ7;
    private TextView durationZ7;
    private TextView rateZ7;
    
    private TextView settingButton;
    private TextView intervalTitle;
    private TextView intervalContent;
    
    /**
     * Duration and percentage texts in Z1..Z7 order, matching the index into percents.
     */
    private List<TextView> durationViews;
    private List<TextView> rateViews;
    /**
     * One watt-range label per zone, rebuilt on every updateViews; it stays null until the first
     * update with data.
     */
    private String[] rangeLabels;
    /**
     * Zone boundaries in watts from PowerSection; updateViews reads entries 0..6. The field is
     * written on the io thread and read later on the main thread.
     */
    private int[] sections;
    /**
     * Whole-number share of workout time per zone, treated as parts of 100 when turned into
     * durations.
     */
    private int[] percents;
    private String[] titles;
    private String[] contents;
    private List<RelativeLayout> layoutItems;
    /**
     * Bar length for each zone; the largest zone gets 210 and the others are scaled against it.
     */
    private float[] progressValues;
    /**
     * Raw workout.getDuration() value; it is multiplied by 1000 before being passed to
     * TimeFormatter.
     */
    private long workoutDuration;
    private int[] colors; // colors of different ranges
    private int[] selectedColors;  // colors of selected range
    /**
     * Index of the highlighted zone, or -1 when no row carries the highlight.
     */
    private int selectedIndex = -1;
    
    /**
     * Bars in Z1..Z7 order, returned by getSections.
     */
    List<ProgressSectionView> progressViews;
    
    public PowerIntervalView(Context context) {
        this(context, null);
    }
    
    public PowerIntervalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PowerIntervalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }
    
    @Override
    protected void initialize(Context context) {
        super.initialize(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.power_initerval_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        titles = getResources().getStringArray(R.array.power_interval_titles);
        contents = getResources().getStringArray(R.array.power_interval_contents);
        // Colour i belongs to zone i+1. selectZone uses it as the selected row's stroke, and
        // colors[4] as the selected text colour.
        colors = new int[]{getResources().getColor(R.color.history_power_interval_z1),
                               getResources().getColor(R.color.history_power_interval_z2),
                               getResources().getColor(R.color.history_power_interval_z3),
                               getResources().getColor(R.color.history_power_interval_z4),
                               getResources().getColor(R.color.history_power_interval_z5),
                               getResources().getColor(R.color.history_power_interval_z6),
                               getResources().getColor(R.color.history_power_interval_z7)};
        // Fill colours for a selected row, indexed the same way as colors.
        selectedColors = new int[]{getResources().getColor(R.color.history_power_interval_select_z1),
                getResources().getColor(R.color.history_power_interval_select_z2),
                getResources().getColor(R.color.history_power_interval_select_z3),
                getResources().getColor(R.color.history_power_interval_select_z4),
                getResources().getColor(R.color.history_power_interval_select_z5),
                getResources().getColor(R.color.history_power_interval_select_z6),
                getResources().getColor(R.color.history_power_interval_select_z7)};
        settingButton = (TextView) findViewById(R.id.tv_power_setting);
        layoutZ7 = (RelativeLayout) findViewById(R.id.ll_select_view_z7);
        progressZ7 = (ProgressSectionView) findViewById(R.id.view_progress_z7);
        durationZ7 = (TextView) findViewById(R.id.ftv_duration_z7);
        rateZ7 = (TextView) findViewById(R.id.ftv_rate_z7);
        layoutZ6 = (RelativeLayout) findViewById(R.id.ll_select_view_z6);
        progressZ6 = (ProgressSectionView) findViewById(R.id.view_progress_z6);
        durationZ6 = (TextView) findViewById(R.id.ftv_duration_z6);
        rateZ6 = (TextView) findViewById(R.id.ftv_rate_z6);
        layoutZ5 = (RelativeLayout) findViewById(R.id.ll_select_view_z5);
        progressZ5 = (ProgressSectionView) findViewById(R.id.view_progress_z5);
        durationZ5 = (TextView) findViewById(R.id.ftv_duration_z5);
        rateZ5 = (TextView) findViewById(R.id.ftv_rate_z5);
        layoutZ4 = (RelativeLayout) findViewById(R.id.ll_select_view_z4);
        progressZ4 = (ProgressSectionView) findViewById(R.id.view_progress_z4);
        durationZ4 = (TextView) findViewById(R.id.ftv_duration_z4);
        rateZ4 = (TextView) findViewById(R.id.ftv_rate_z4);
        layoutZ3 = (RelativeLayout) findViewById(R.id.ll_select_view_z3);
        progressZ3 = (ProgressSectionView) findViewById(R.id.view_progress_z3);
        durationZ3 = (TextView) findViewById(R.id.ftv_duration_z3);
        rateZ3 = (TextView) findViewById(R.id.ftv_rate_z3);
        layoutZ2 = (RelativeLayout) findViewById(R.id.ll_select_view_z2);
        progressZ2 = (ProgressSectionView) findViewById(R.id.view_progress_z2);
        durationZ2 = (TextView) findViewById(R.id.ftv_duration_z2);
        rateZ2 = (TextView) findViewById(R.id.ftv_rate_z2);
        layoutZ1 = (RelativeLayout) findViewById(R.id.ll_select_view_z1);
        progressZ1 = (ProgressSectionView) findViewById(R.id.view_progress_z1);
        durationZ1 = (TextView) findViewById(R.id.ftv_duration_z1);
        rateZ1 = (TextView) findViewById(R.id.ftv_rate_z1);
        intervalTitle = (TextView) findViewById(R.id.tv_select_interval_title);
        intervalContent = (TextView) findViewById(R.id.tv_select_interval_content);
        
        // The four lists are built in Z1..Z7 order, so the order here, not the lookup order above,
        // fixes each zone's index.
        layoutItems = new ArrayList<>();
        layoutItems.add(layoutZ1);
        layoutItems.add(layoutZ2);
        layoutItems.add(layoutZ3);
        layoutItems.add(layoutZ4);
        layoutItems.add(layoutZ5);
        layoutItems.add(layoutZ6);
        layoutItems.add(layoutZ7);
        
        progressViews = new ArrayList<>();
        progressViews.add(progressZ1);
        progressViews.add(progressZ2);
        progressViews.add(progressZ3);
        progressViews.add(progressZ4);
        progressViews.add(progressZ5);
        progressViews.add(progressZ6);
        progressViews.add(progressZ7);
        
        durationViews = new ArrayList<>();
        durationViews.add(durationZ1);
        durationViews.add(durationZ2);
        durationViews.add(durationZ3);
        durationViews.add(durationZ4);
        durationViews.add(durationZ5);
        durationViews.add(durationZ6);
        durationViews.add(durationZ7);
        
        rateViews = new ArrayList<>();
        rateViews.add(rateZ1);
        rateViews.add(rateZ2);
        rateViews.add(rateZ3);
        rateViews.add(rateZ4);
        rateViews.add(rateZ5);
        rateViews.add(rateZ6);
        rateViews.add(rateZ7);
    
        // All seven rows and the settings button share one listener, which dispatches by view id.
        layoutZ1.setOnClickListener(clickListener);
        layoutZ2.setOnClickListener(clickListener);
        layoutZ3.setOnClickListener(clickListener);
        layoutZ4.setOnClickListener(clickListener);
        layoutZ5.setOnClickListener(clickListener);
        layoutZ6.setOnClickListener(clickListener);
        layoutZ7.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        
    }
    
    @Override
    public void bindWorkout(final IWorkout workout) {
        // Captured before the background work starts, so updateViews formats durations with this
        // workout's length.
        workoutDuration = workout.getDuration();
         // PowerSection runs on the io scheduler. The result is observed on the main thread
         // because updateViews changes views.
         Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(IWorkout workout) {
                        // flatMap here only runs calculateSections as a side effect and passes the
                        // same workout through.
                        calculateSections(workout);

                        return Observable.just(workout);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IWorkout>() {
                    @Override
                    public void call(IWorkout workout) {
                        updateViews();

                    }
                });
    
        // Held in the inherited subscriptions collection, not kept only as a local.
        subscriptions.add(subscription);
    }
    
    
    
    
    /**
     * Zone colours exposed through the BaseIntervalView override.
     */
    @Override
    public int[] getColors() {
        return this.colors;
    }
    
    /**
     * Null until the first updateViews that finds both arrays set.
     */
    @Override
    public float[] getProgressValues() {
        return progressValues;
    }
    
    @Override
    public List<ProgressSectionView> getSections() {
        return progressViews;
    }
    
    /**
     * 计算各个功率区间时间.
     */
    private void calculateSections(IWorkout workout) {
        // A new PowerSection is built on each bind, and its arrays replace the previous sections
        // and percents.
        PowerSection powerSection = new PowerSection();
        powerSection.init(workout);
        sections = powerSection.getSections();
        percents = powerSection.getPercents();
    }
    
    @SuppressLint("SetTextI18n")
    private void updateViews() {
        // When PowerSection produced no data, the rows, bars and selection keep whatever they
        // showed before.
        if (sections == null || percents == null) {
            return;
        }
        
        // Zone i spans sections[i] to sections[i+1], and Z7 is open-ended above sections[6]. For
        // example, with sections {0, 110, 150} the first two labels read "0w-110w" and
        // "110w-150w".
        rangeLabels = new String[]{sections[0] + "w-" + sections[1] + "w",
                                          sections[1] + "w-" + sections[2] + "w",
                                          sections[2] + "w-" + sections[3] + "w",
                                          sections[3] + "w-" + sections[4] + "w",
                                          sections[4] + "w-" + sections[5] + "w",
                                          sections[5] + "w-" + sections[6] + "w",
                                          sections[6] + "w以上"};
        int maxPercent = findMaxPercent();
        progressValues = new float[layoutItems.size()];
        for (int i = 0; i < layoutItems.size(); i++) {
            // Every row is reset to the plain grey background and grey text before the largest
            // zone is highlighted again.
            Drawable drawable = ShapeFactory.create(context)
                                        .setCornerRadius(4.0F)
                                        .setColorRes(R.color.grey_f7f7f7)
                                        .build();
            layoutItems.get(i).setBackground(drawable);
            durationViews.get(i).setTextColor(getResources().getColor(R.color.grey_556174));
            rateViews.get(i).setTextColor(getResources().getColor(R.color.grey_556174));
            // Duration shown = workoutDuration × 1000 × percent / 100. For example, 3600 and 25%
            // give 900000 before formatting to two fields.
            durationViews.get(i).setText(TimeFormatter.format((long) (workoutDuration * 1000L * percents[i] / 100.0F), 2));
            rateViews.get(i).setText(percents[i] + "%");
            // The largest zone gets 210, and the others get percent / max × 210, truncated by
            // intValue. For example, max 40 and percent 10 give 52.5, which becomes 52. If every
            // percent is 0, each one equals maxPercent, so every bar gets 210 and nothing is
            // divided by zero.
            progressValues[i] = maxPercent == percents[i] ? 210 : new BigDecimal((float) percents[i] / maxPercent * 210.0F).intValue();
        }
        // Called only after progressValues holds this bind's lengths.
        animateProgress();
        // The loop above already greyed every row. Resetting to -1 keeps selectZone from skipping
        // when the same zone wins again, and from greying a row a second time.
        selectedIndex = -1;
        // On ties, the earliest zone wins.
        selectZone(findMaxPercentIndex());
    }
    
    @SuppressLint("SetTextI18n")
    private void selectZone(int zoneIndex) {
        // Clicking the zone that is already selected does nothing.
        if (selectedIndex == zoneIndex || rangeLabels == null) {
            return;
        }
        // The selected row gets a fill in its select colour and an 8-wide stroke in its zone
        // colour.
        Drawable drawable = ShapeFactory.create(context)
                                    .setCornerRadius(4.0F)
                                    .setColor(selectedColors[zoneIndex])
                                    .setStroke(8, colors[zoneIndex])
                                    .build();
        layoutItems.get(zoneIndex).setBackground(drawable);
        // Every selected row uses colors[4] for its text, whichever zone it is.
        durationViews.get(zoneIndex).setTextColor(colors[4]);
        rateViews.get(zoneIndex).setTextColor(colors[4]);
        // rangeLabels is only built in updateViews, so no zone is selected before updateViews has
        // run.
        intervalTitle.setText(titles[zoneIndex] + "  " + rangeLabels[zoneIndex]);
        intervalContent.setText(contents[zoneIndex]);
        // The old row is greyed only after the new one is painted. It is skipped when nothing was
        // selected.
        if (selectedIndex != -1) {
            Drawable deselectDrawable = ShapeFactory.create(context)
                                                .setCornerRadius(4.0F)
                                                .setColorRes(R.color.grey_f7f7f7)
                                                .build();
            layoutItems.get(selectedIndex).setBackground(deselectDrawable);
            durationViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.grey_556174));
            rateViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.grey_556174));
        }
        selectedIndex = zoneIndex;
    }
    
    /**
     * Because the comparison is strict, only a larger value moves the index. For example, {10, 30,
     * 30, ...} returns 1. percents must be non-empty, since element 0 is read first.
     */
    private int findMaxPercentIndex(){
        int max = percents[0];
        int index = 0;
        for (int i = 0; i < percents.length; i++) {
            if (percents[i] > max) {
                max = percents[i];
                index = i;
            }
        }
        return index;
    }
    
    /**
     * Largest value in percents; like findMaxPercentIndex, it needs a non-empty array.
     */
    private int findMaxPercent() {
        int max = percents[0];
        for (int i : percents) {
            if (i > max) {
                max = i;
            }
        }
        return max;
    }
    
    /*
        click listeners
    =======================================================================
     */
    
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_power_setting :
                    // Sends an analytics event, then opens the settings screen.
                    MobclickAgent.onEventValue(context, "v20_mine_info_power_section", null, 1);
                    Intent intent = new Intent(context, PowerSectionSettingActivity.class);
                    context.startActivity(intent);
                    break;
                // Each row id maps to its zone index, from 0 for Z1 to 6 for Z7.
                case R.id.ll_select_view_z1 :
                    selectZone(0);
                    break;
                case R.id.ll_select_view_z2 :
                    selectZone(1);
                    break;
                case R.id.ll_select_view_z3 :
                    selectZone(2);
                    break;
                case R.id.ll_select_view_z4 :
                    selectZone(3);
                    break;
                case R.id.ll_select_view_z5 :
                    selectZone(4);
                    break;
                case R.id.ll_select_view_z6 :
                    selectZone(5);
                    break;
                case R.id.ll_select_view_z7 :
                    selectZone(6);
                    break;
            }
        }
    };
}
