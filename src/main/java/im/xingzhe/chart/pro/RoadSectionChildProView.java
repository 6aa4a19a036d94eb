/*
 * One road-type section: an arc progress ring with distance, road-type and percentage labels,
 * inflated from a fixed layout into this vertical LinearLayout. Every constructor ends in
 * initViews, which binds the four child views, so the setters and getters work as soon as
 * construction returns. Callers set text, colors and icons through the setters, or reach the child
 * views directly through the getters.
 */
package im.xingzhe.chart.pro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

import java.text.DecimalFormat;

public class RoadSectionChildProView extends LinearLayout {

    protected ArcProgress arcProgress;
    protected TextView distanceText;
    protected TextView roadTypeText;
    protected TextView progressText;
    /**
     * One-decimal pattern, used only for long percentage strings in setProgress.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public RoadSectionChildProView(Context context) {
        super(context);
        initViews(context);
    }

    public RoadSectionChildProView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoadSectionChildProView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoadSectionChildProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * The inflated layout must contain all four ids; a missing one leaves its field null, and the
     * matching setter then throws NullPointerException.
     */
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_road_section_child_pro, this);
        setOrientation(LinearLayout.VERTICAL);

        arcProgress = (ArcProgress) findViewById(R.id.arc_progress);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        roadTypeText = (TextView) findViewById(R.id.tv_road_type);
        progressText = (TextView) findViewById(R.id.tv_progress);
    }

    /**
     * Pushes the value to the arc and redraws it, then writes the label. The label is rounded to
     * one decimal only when the float's string form is longer than three characters: 33.333332
     * becomes 33.3%, while 5.0 and 0.0 are shown unchanged as 5.0% and 0.0%.
     */
    public void setProgress(float progress) {
        arcProgress.setProgress(progress);
        arcProgress.invalidate();
        //格式化部分百分比
        if (progress != 0 && String.valueOf(progress).length() > 3) {
            progressText.setText(decimalFormat.format(progress) + "%");
        } else {
            progressText.setText(progress + "%");
        }
    }

    public void setProgressTextViewDrawableLeft(Drawable left) {
        progressText.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
    }

    public void setRoadTypeText(String roadType) {
        roadTypeText.setText(roadType);
    }

    public void setDistanceText(String distance) {
        distanceText.setText(distance);
    }

    public void setDistanceTextSize(float textSizeSP) {
        distanceText.setTextSize(textSizeSP);
    }

    /**
     * Sets both stroke colors, then invalidates once so the arc repaints with both.
     */
    public void setArcProgressLineColor(int finishedColor, int unfinishedColor) {
        arcProgress.setFinishedStrokeColorNotInvalidate(finishedColor);
        arcProgress.setUnfinishedStrokeColorNotInvalidate(unfinishedColor);
        arcProgress.invalidate();
    }

    /**
     * Same as setArcProgressLineColor but without invalidate; the new colors appear on the arc's
     * next draw, which suits setup code that runs before the view is first drawn.
     */
    public void setArcProgressLineColorNotInvalidate(int finishedColor, int unfinishedColor) {
        arcProgress.setFinishedStrokeColorNotInvalidate(finishedColor);
        arcProgress.setUnfinishedStrokeColorNotInvalidate(unfinishedColor);
    }

    public ArcProgress getArcProgress() {
        return arcProgress;
    }

    public TextView getDistanceText() {
        return distanceText;
    }

    public TextView getProgressText() {
        return progressText;
    }

    public TextView getRoadTypeText() {
        return roadTypeText;
    }
}
