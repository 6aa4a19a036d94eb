/*
 * Shows how a workout's time splits across six heart-rate zones, as a pie chart plus a row of
 * percentages and a legend whose rows can be tapped. bindWorkout drives the data path: on an io
 * thread parseSegments fills the shared sections and percents arrays, on the main thread
 * updateLabels writes them into the legend and percentage row, and on a computation thread
 * buildPieDataSet turns them into slices for setPicChartViewData. A tapped legend row goes through
 * selectSection to showDetail or hideDetail, which swap the percentage row for a description panel
 * and a centre readout. Until parseSegments has run, showDetail returns at once and the two
 * builders bail out.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import im.xingzhe.R;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.HeartrateSection;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HeartrateSectionView extends BaseSectionView{

    /**
     * Workout duration from getDuration, stored before the background work starts; showDetail
     * multiplies it by 1000 before handing it to TimeFormatter.
     */
    private long duration;

    /**
     * Zone boundaries from HeartrateSection; updateLabels reads indexes 1 to 6, so it needs at
     * least seven entries.
     */
    private int[] sections;
    /**
     * Whole-number share of time per zone; entry i becomes pie slice i, and showDetail indexes it
     * by the zone index 0 to 5, so it needs at least six entries.
     */
    private int[] percents;
    /**
     * Zone titles, indexed by the same zone index as percents and colors.
     */
    private String[] titles;
    /**
     * Zone descriptions for the detail panel, indexed like titles.
     */
    private String[] descs;
    /**
     * Listed from bg_5 down to bg_0, the same order as the slice colours in buildPieDataSet, so
     * colors[i] matches slice i and the detail flag and percentage text share that slice's colour.
     */
    private int[] colors;

    private LinearLayout valueLayout;
    private RelativeLayout descLayout;
    /**
     * Filled in reverse by updateLabels: valuePercent0 shows percents[5] and valuePercent5 shows
     * percents[0].
     */
    private TextView valuePercent0;
    private TextView valuePercent1;
    private TextView valuePercent2;
    private TextView valuePercent3;
    private TextView valuePercent4;
    private TextView valuePercent5;

    /**
     * Centre readout over the chart; its visibility is also what toggleSection reads to tell
     * whether detail is open.
     */
    private LinearLayout chartCenterLayout;
    private TextView percentView;
    private TextView durationView;

    /**
     * Tapping keyLayoutN calls selectSection(N).
     */
    private LinearLayout keyLayout0;
    private LinearLayout keyLayout1;
    private LinearLayout keyLayout2;
    private LinearLayout keyLayout3;
    private LinearLayout keyLayout4;
    private LinearLayout keyLayout5;
    /**
     * keyLabel0 gets a fixed string resource; keyLabel1 to keyLabel5 get ranges built from
     * sections.
     */
    private TextView keyLabel0;
    private TextView keyLabel1;
    private TextView keyLabel2;
    private TextView keyLabel3;
    private TextView keyLabel4;
    private TextView keyLabel5;

    private View descFlag;
    private TextView descTitle;
    private TextView descValue;

    /**
     * Zone picked last; it starts at 0, so a first tap on keyLayout0 goes through toggleSection
     * instead of straight to showDetail.
     */
    private int selectedIndex = 0;

    public HeartrateSectionView(Context context) {
        this(context, null);
    }

    public HeartrateSectionView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public HeartrateSectionView(Context context, AttributeSet attrs, int defStelsAttr){
        super(context, attrs, defStelsAttr);
        initContext(context);
    }

    /**
     * Inflates the layout into this view, loads zone titles, descriptions and colours, looks up
     * every child, wires the click listener to the description panel and the six legend rows, and
     * only then calls configureChart, after chart has been assigned from the layout.
     */
    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        LayoutInflater.from(context).inflate(R.layout.heartrate_section_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        Resources resources = getResources();
        titles = resources.getStringArray(R.array.heartrate_sections_titles);
        descs = resources.getStringArray(R.array.heartrate_sections_descs);
        
        colors = new int[]{ 
                getResources().getColor(R.color.section_item_hr_bg_5_color),
                getResources().getColor(R.color.section_item_hr_bg_4_color),
                getResources().getColor(R.color.section_item_hr_bg_3_color),
                getResources().getColor(R.color.section_item_hr_bg_2_color),
                getResources().getColor(R.color.section_item_hr_bg_1_color),
                getResources().getColor(R.color.section_item_hr_bg_0_color)
        };

        chart = (PieChart) findViewById(R.id.pieChart);
        valueLayout = (LinearLayout) findViewById(R.id.sections_value_layout);
        descLayout = (RelativeLayout) findViewById(R.id.section_desc_layout);
        valuePercent0 = (TextView) findViewById(R.id.section_value_0_percent);
        valuePercent1 = (TextView) findViewById(R.id.section_value_1_percent);
        valuePercent2 = (TextView) findViewById(R.id.section_value_2_percent);
        valuePercent3 = (TextView) findViewById(R.id.section_value_3_percent);
        valuePercent4 = (TextView) findViewById(R.id.section_value_4_percent);
        valuePercent5 = (TextView) findViewById(R.id.section_value_5_percent);
        chartCenterLayout = (LinearLayout) findViewById(R.id.chart_center_layout);
        percentView = (TextView) findViewById(R.id.percentView);
        durationView = (TextView) findViewById(R.id.durationView);

        keyLayout0 = (LinearLayout) findViewById(R.id.section_key_layout_0);
        keyLayout1 = (LinearLayout) findViewById(R.id.section_key_layout_1);
        keyLayout2 = (LinearLayout) findViewById(R.id.section_key_layout_2);
        keyLayout3 = (LinearLayout) findViewById(R.id.section_key_layout_3);
        keyLayout4 = (LinearLayout) findViewById(R.id.section_key_layout_4);
        keyLayout5 = (LinearLayout) findViewById(R.id.section_key_layout_5);
        keyLabel0 = (TextView) findViewById(R.id.section_key_0);
        keyLabel1 = (TextView) findViewById(R.id.section_key_1);
        keyLabel2 = (TextView) findViewById(R.id.section_key_2);
        keyLabel3 = (TextView) findViewById(R.id.section_key_3);
        keyLabel4 = (TextView) findViewById(R.id.section_key_4);
        keyLabel5 = (TextView) findViewById(R.id.section_key_5);

        descFlag = findViewById(R.id.section_desc_flag);
        descTitle = (TextView) findViewById(R.id.section_desc_title);
        descValue = (TextView) findViewById(R.id.section_desc_value);
        
        // Tapping the description panel closes the detail and brings back the percentage row.
        descLayout.setOnClickListener(clickListener);
        
        keyLayout0.setOnClickListener(clickListener);
        keyLayout1.setOnClickListener(clickListener);
        keyLayout2.setOnClickListener(clickListener);
        keyLayout3.setOnClickListener(clickListener);
        keyLayout4.setOnClickListener(clickListener);
        keyLayout5.setOnClickListener(clickListener);

        configureChart();
    }

    /**
     * Field initializers run after the superclass constructor returns, so this listener exists by
     * the time the three-argument constructor calls initContext and registers it.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other view id falls through with no effect.
            switch (v.getId()){
                case R.id.section_desc_layout:
                    hideDetail();
                    break;
                case R.id.section_key_layout_0:
                    selectSection(0);
                    break;
                case R.id.section_key_layout_1:
                    selectSection(1);
                    break;
                case R.id.section_key_layout_2:
                    selectSection(2);
                    break;
                case R.id.section_key_layout_3:
                    selectSection(3);
                    break;
                case R.id.section_key_layout_4:
                    selectSection(4);
                    break;
                case R.id.section_key_layout_5:
                    selectSection(5);
                    break;
            }
        }
    };

    /**
     * Tapping the zone already selected toggles its detail; tapping another zone opens detail for
     * it. Example: with selectedIndex 2, tapping row 4 calls showDetail(4); tapping row 4 again
     * calls toggleSection(4), which closes it while the centre readout is showing.
     */
    private void selectSection(int index){
        if(selectedIndex == index){
           toggleSection(index);
        }else{
            showDetail(index);
        }
        // Recorded after the branch so the comparison above uses the previous selection.
        selectedIndex = index;
    }

    private void toggleSection(int index){
        // isShown is also false when this view or an ancestor is hidden, in which case detail is
        // opened rather than closed.
        if(!chartCenterLayout.isShown()){
            showDetail(index);
        }else{
            hideDetail();
        }
    }

    private void hideDetail(){
        // Passing null clears any highlighted slice.
        chart.highlightValue(null);
        valueLayout.setVisibility(VISIBLE);
        descLayout.setVisibility(GONE);
        chartCenterLayout.setVisibility(GONE);
    }

    private void showDetail(int index){
        // percents stays null until parseSegments has run, so taps before binding do nothing.
        if(percents == null){
            return;
        }
        // Resets to the closed state first, so the steps below start from a known layout whatever
        // was open before.
        chart.highlightValue(null);
        valueLayout.setVisibility(VISIBLE);
        descLayout.setVisibility(GONE);
        chartCenterLayout.setVisibility(GONE);

        // A zero-percent zone gets no highlight, while its text detail below is still shown.
        if(percents[index] > 0){
            // Highlights the slice at position index in the single data set, matching the entry
            // built from percents[index].
            chart.highlightValue(new Highlight(index, 0, 0));
        }else{
            chart.highlightValue(null);
        }

        valueLayout.setVisibility(GONE);
        descLayout.setVisibility(VISIBLE);
        descFlag.setBackgroundColor(colors[index]);
        descTitle.setText(titles[index]);
        descValue.setText(descs[index]);
        chartCenterLayout.setVisibility(VISIBLE);
        percentView.setText(percents[index] + "%");
        percentView.setTextColor(colors[index]);

        // 1000 * duration is a long, times the int percent stays long, and division by 100f gives
        // a float that is cast back. Example: duration 3600 at 25 percent gives 1000 * 3600 * 25 =
        // 90000000, then / 100 = 900000.
        long tt = (long) (1000 * duration * percents[index] / 100f);
        durationView.setText(TimeFormatter.formatDuration(tt, 2));
    }

    /**
     * duration is set on the calling thread before the chain starts; the resulting subscription
     * joins subscriptions.
     */
    @Override
    public void bindWorkout(IWorkout workout) {
        this.duration = workout.getDuration();
        // Each stage runs on the scheduler named by the observeOn before it: parsing on io, label
        // updates on the main thread, building the data set on computation.
        Subscription subscription = Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<IWorkout, Observable<IWorkout>>() {
                    @Override
                    public Observable<IWorkout> call(IWorkout workout) {
                        parseSegments(workout);
                        return Observable.just(workout);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<IWorkout, IWorkout>() {
                    @Override
                    public IWorkout call(IWorkout workout) {
                        updateLabels();
                        return workout;
                    }
                })
                .observeOn(Schedulers.computation())
                .flatMap(new Func1<IWorkout, Observable<PieDataSet>>() {
                    @Override
                    public Observable<PieDataSet> call(IWorkout workout) {
                        // Returns null when parsing gave no data; RxJava 1 lets just emit null, so
                        // setPicChartViewData can receive null.
                        PieDataSet pieDataSet = buildPieDataSet();
                        return Observable.just(pieDataSet);
                    }
                })
                .subscribe(new Action1<PieDataSet>() {
                    @Override
                    public void call(PieDataSet pieDataSet) {
                        setPicChartViewData(pieDataSet, null);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Uses the workout's stored zone JSON when present; otherwise computes the zones from the
     * workout itself, writes the JSON back and saves, so later binds of the same workout take the
     * stored branch.
     */
    private void parseSegments(IWorkout workout){
        HeartrateSection heartrateSection = new HeartrateSection();
        String segmentHr = workout.getSegmentHr();
        BikeLogger.logVerbose("zdf", "setPieChartData, segmentHr = " + segmentHr);
        if (!TextSpanUtils.isEmptyOrNull(segmentHr)) {
            heartrateSection.init(segmentHr);
        } else {
            heartrateSection.init(workout);
            workout.setSegmentHr(heartrateSection.toJsonString());
            // The save runs here on the io thread, inside the chain.
            workout.save();
        }

        // Written on the io thread and read by later stages of the same chain and by click
        // handlers.
        sections = heartrateSection.getSections();
        percents = heartrateSection.getPercents();
    }

    private void updateLabels(){
        // Leaves the labels as they are when parsing produced nothing.
        if(sections == null || percents == null){
            return;
        }

        keyLabel0.setText(getContext().getString(R.string.mine_section_setting_0));
        // Each range joins two neighbouring boundaries: if sections[1] is 100 and sections[2] is
        // 120, keyLabel1 reads 100~120.
        keyLabel1.setText(sections[1] + "~" + sections[2]);
        keyLabel2.setText(sections[2] + "~" + sections[3]);
        keyLabel3.setText(sections[3] + "~" + sections[4]);
        keyLabel4.setText(sections[4] + "~" + sections[5]);
        keyLabel5.setText(sections[5] + "~" + sections[6]);

        // The percentage row runs opposite to percents, so valuePercent5 gets zone 0 and
        // valuePercent0 gets zone 5.
        valuePercent5.setText(percents[0] + "%");
        valuePercent4.setText(percents[1] + "%");
        valuePercent3.setText(percents[2] + "%");
        valuePercent2.setText(percents[3] + "%");
        valuePercent1.setText(percents[4] + "%");
        valuePercent0.setText(percents[5] + "%");
    }

    /**
     * Builds one pie entry per percentage, valued at the percentage with its index as an Integer
     * data object, then colours the slices in the same bg_5 to bg_0 order as colors.
     */
    private PieDataSet buildPieDataSet(){
        if (sections == null || percents == null) {
            return null;
        }

        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        for(int i=0; i<percents.length; i++){
            PieEntry pieEntry = new PieEntry((float)percents[i], Integer.valueOf(i));
            yVals1.add(pieEntry);
        }
        PieDataSet pieDataSet = new PieDataSet(yVals1, "Heartrate Section");
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add(getContext().getString(R.string.mine_section_setting_0));
        xVals.add("100~120");
        xVals.add("120~140");
        xVals.add("140~160");
        xVals.add("160~180");
        xVals.add("180~200");
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_5_color));
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_4_color));
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_3_color));
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_2_color));
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_1_color));
        colorList.add( getResources().getColor(R.color.section_item_hr_bg_0_color));
        pieDataSet.setColors(colorList);
        return pieDataSet;
    }

}
