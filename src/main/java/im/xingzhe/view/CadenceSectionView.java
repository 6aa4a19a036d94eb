/*
 * Builds a pie chart with one coloured label under it for each cadence zone, then fills both from
 * a workout's cadence zones. The zones are read from the JSON the workout stores; when it has
 * none, they are worked out from the workout itself and the JSON is saved back, so that work runs
 * once per workout. The reading runs on an io thread and the drawing on the main thread, and the
 * subscription joins subscriptions.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.CadenceSection;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Pie chart of the share of cadence samples in each cadence zone, with one label a zone.
 */
public class CadenceSectionView extends BaseSectionView {

    /**
     * Colour i serves both zone i's label and its pie slice.
     */
    private static final int[] COLORS = {0xff90caf9, 0xff4caf50, 0xffff9800, 0xfff44336};

    private TextView[] labels;

    public CadenceSectionView(Context context) {
        this(context, null);
    }

    public CadenceSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        setOrientation(VERTICAL);
        chart = new PieChart(context);
        // 200 dp turned into pixels by the screen density, e.g. 600 px at density 3.
        addView(chart, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
        // One label per zone, each tinted with its zone's colour; show writes their text later by
        // index.
        labels = new TextView[CadenceSection.ITEM_COUNT];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new TextView(context);
            labels[i].setTextColor(COLORS[i]);
            addView(labels[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        configureChart();
    }

    @Override
    public void bindWorkout(IWorkout workout) {
        subscriptions.add(Observable.just(workout)
                .subscribeOn(Schedulers.io())
                .map(new Func1<IWorkout, CadenceSection>() {
                    @Override
                    public CadenceSection call(IWorkout workout) {
                        CadenceSection section = new CadenceSection();
                        String json = workout.getSegmentCa();
                        // An empty string counts as no saved zones, just as null does.
                        if (json != null && !json.isEmpty()) {
                            section.init(json);
                        } else {
                            section.init(workout);
                            workout.setSegmentCa(section.toJsonString());
                            workout.save();
                        }
                        return section;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CadenceSection>() {
                    @Override
                    public void call(CadenceSection section) {
                        show(section.getSections(), section.getPercents());
                    }
                }));
    }

    /**
     * Either array being null leaves the chart and labels as they were.
     */
    private void show(int[] sections, int[] percents) {
        if (sections == null || percents == null) {
            return;
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // At most one zone per label is drawn, even when percents is longer.
        for (int i = 0; i < percents.length && i < labels.length; i++) {
            // Zone i spans sections[i] to sections[i+1]; the last zone has no upper bound. With
            // sections {0, 60, 80, 100}, zone 0 reads 0~60 and zone 3 reads 100+.
            String range = i + 1 < sections.length ? sections[i] + "~" + sections[i + 1] : sections[Math.min(i, sections.length - 1)] + "+";
            labels[i].setText(range + " rpm  " + percents[i] + "%");
            // Each slice keeps its zone index as its data.
            entries.add(new PieEntry((float) percents[i], Integer.valueOf(i)));
            colors.add(COLORS[i]);
        }
        PieDataSet dataSet = new PieDataSet(entries, "Cadence Section");
        dataSet.setColors(colors);
        setPicChartViewData(dataSet, null);
    }
}
