/*
 * Abstract horizontal-or-vertical layout base for a section that shows a workout breakdown as a
 * ring-shaped pie chart and owns the Rx subscriptions that load it. Subclasses must call
 * initContext before adding to subscriptions, because the list is null until then. They must also
 * assign chart before configureChart, setPicChartViewData or animateChart run, since none of these
 * assign it. Across configuration changes only the view's visibility is saved and restored,
 * through SavedState. unsubscribeAll cancels whatever subscriptions are still live.
 */
package im.xingzhe.view;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ui.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseSectionView extends LinearLayout {

    /**
     * Created with this view. Its handleMessage does nothing, so any message sent to it has no
     * effect here.
     */
    protected ViewHandler handler = new ViewHandler(this);

    protected Context context;
    protected PieChart chart;

    protected List<Subscription> subscriptions;

    public BaseSectionView(Context context) {
        super(context);
    }

    public BaseSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; any other Parcelable
        // type throws ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Visibility is applied only after the superclass has restored its own part of the state.
        setVisibility(ss.visibility);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Visibility is the only extra value written, so any other view state is rebuilt by the
        // subclass rather than restored.
        ss.visibility = getVisibility();
        return ss;
    }

    /**
     * Replaces any earlier list, so subscriptions added before a second call are no longer
     * reachable by unsubscribeAll.
     */
    protected void initContext(Context context) {
        this.context = context;
        subscriptions = new ArrayList<>();
    }

    protected void configureChart() {

        // Raw values rather than percentages, with no description, center text, slice labels or
        // legend, so the chart is a bare ring.
        chart.setUsePercentValues(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawHoleEnabled(true);
        // 内圆半径
        chart.setHoleRadius(66.0f);
        chart.setDrawCenterText(false);
        // 是否可旋转
        chart.setRotationEnabled(true);
        // Taps do not highlight slices, so onValueSelected below is not reached by tapping.
        chart.setHighlightPerTapEnabled(false);
        chart.setDrawSliceText(false);
        // 隐藏图例
        chart.getLegend().setEnabled(false);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (null == e) {
                    return;
                }
            }

            @Override
            public void onNothingSelected() {
                // Only logs when the selection is cleared.
                BikeLogger.logVerbose("zdf", "onNothingSelected");
            }

        });
    }

    public void setPicChartViewData(PieDataSet dataSet, final ArrayList<String> labels) {
        // A null or empty data set returns early and leaves the chart's current data in place.
        if (dataSet != null && dataSet.getValues().size() != 0) {
            PieData data = new PieData(dataSet);
            data.setDrawValues(false);
            // Values are not drawn because of the line above, so this formatter only matters if
            // drawing is turned on. It picks a label by data set index, not entry index, and
            // returns null when no labels were given.
            data.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (labels == null) {
                        return null;
                    } else {
                        return labels.get(dataSetIndex);
                    }
                }
            });
            try {
                chart.setData(data);
                // Clears any highlight left over from the previous data. postInvalidate can be
                // called from a thread other than the UI thread.
                chart.highlightValues(null);
                chart.postInvalidate();
            } catch (Exception e) {
                // Failures while setting data are printed and not rethrown to the caller.
                e.printStackTrace();
            }
        }
    }

    public void animateChart() {
        // Animates both axes over 1000 ms each.
        chart.animateXY(1000, 1000);

    }

    public abstract void bindWorkout(final IWorkout workout);

    /**
     * Does nothing when the list is null or empty. Entries are not removed, so a later call walks
     * the same subscriptions again and skips the ones already unsubscribed.
     */
    public void unsubscribeAll(){
        if (subscriptions == null || subscriptions.size() <= 0){
            return;
        }
        for (Subscription subscription : subscriptions){
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Static nested class, so it holds no implicit reference to an enclosing view; the view is
     * handed to WeakHandler's constructor instead.
     */
    static class ViewHandler extends WeakHandler<BaseSectionView>{

        public ViewHandler(BaseSectionView activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, BaseSectionView s) {

        }
    }

    static class SavedState extends BaseSavedState {
        private int visibility;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Must read in the same order writeToParcel writes: superclass fields first, then the
         * visibility int.
         */
        public SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(visibility);

        }

        /**
         * Parcelable requires a static CREATOR so the framework can rebuild SavedState from a
         * parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel input) {
                        return new SavedState(input);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

    }

}
