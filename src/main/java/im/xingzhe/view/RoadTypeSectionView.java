/*
 * Shows how a workout's distance splits into uphill, flat and downhill parts, as three tappable
 * rows plus a pie chart. Every constructor calls initContext, which inflates the layout, finds the
 * rows and texts, paints the legend squares and the grey row backgrounds, and wires the taps.
 * bindWorkout fills in the distances and percentages, then hands three pie entries to
 * setupPieChart. Tapping a row calls selectSection, which highlights that row, recolours the texts
 * through updateTextColors and copies that row's percentage into percentText. The chart field and
 * the configureChart and setPicChartViewData calls are inherited from BaseSectionView.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import im.xingzhe.R;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.shape.ShapeFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RoadTypeSectionView extends BaseSectionView {

    private LinearLayout uphillLayout, flatLayout, downLayout;
    private TextView upLabel, flatLabel, downLabel;
    private TextView upDistanceText, flatDistanceText, downDistanceText;
    private TextView upPercentText, flatPercentText, downPercentText;
    private TextView percentText;
    private ImageView uphillIcon, flatIcon, downIcon;
    /**
     * Forces exactly one decimal place; for example, 33.333332 becomes "33.3".
     */
    private DecimalFormat percentFormat = new DecimalFormat("0.0");
    private int selectedType = 0;
    /**
     * Maps each row's id to a section type: 1 uphill, 2 flat, 3 downhill. Taps on any other view
     * do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_uphill:
                    selectSection(1);
                    break;
                case R.id.ll_flatroad:
                    selectSection(2);
                    break;
                case R.id.ll_downhill:
                    selectSection(3);
                    break;
            }
        }
    };

    public RoadTypeSectionView(Context context) {
        super(context);
        initContext(context);
    }

    public RoadTypeSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public RoadTypeSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoadTypeSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    @Override
    protected void initContext(Context context) {
        super.initContext(context);
        // Inflates roadtype_section_layout into this view itself, so each findViewById below
        // searches that layout, and views must be found before shapes and listeners are applied to
        // them.
        LayoutInflater.from(context).inflate(R.layout.roadtype_section_layout, this);
        this.setOrientation(LinearLayout.VERTICAL);
        chart = (PieChart) findViewById(R.id.pieChart);
        upDistanceText = (TextView) findViewById(R.id.upDistanceView);
        flatDistanceText = (TextView) findViewById(R.id.flatDistanceView);
        downDistanceText = (TextView) findViewById(R.id.downDistanceView);
        upPercentText = (TextView) findViewById(R.id.section_value_up_percent);
        flatPercentText = (TextView) findViewById(R.id.section_value_flat_percent);
        downPercentText = (TextView) findViewById(R.id.section_value_down_percent);
        upLabel = (TextView) findViewById(R.id.textUp);
        flatLabel = (TextView) findViewById(R.id.textFlat);
        downLabel = (TextView) findViewById(R.id.textDown);
        percentText = (TextView) findViewById(R.id.ftv_percent);
        uphillIcon = (ImageView) findViewById(R.id.iv_uphill);
        downIcon = (ImageView) findViewById(R.id.iv_downhill);
        flatIcon = (ImageView) findViewById(R.id.iv_flatroad);
        // Each legend square uses the same colour resource as its pie slice in setupPieChart and
        // its highlighted text in updateTextColors, with rounded corners of 4.
        ShapeFactory.create(context).setColor(R.color.red_fb6c50).setCornerRadius(4.0F).apply(uphillIcon);
        ShapeFactory.create(context).setColor(R.color.color_ffc107).setCornerRadius(4.0F).apply(flatIcon);
        ShapeFactory.create(context).setColor(R.color.green_81d955).setCornerRadius(4.0F).apply(downIcon);
        uphillLayout = (LinearLayout) findViewById(R.id.ll_uphill);
        flatLayout = (LinearLayout) findViewById(R.id.ll_flatroad);
        downLayout = (LinearLayout) findViewById(R.id.ll_downhill);
        // A single grey rounded Drawable instance becomes the background of all three rows.
        Drawable drawable = ShapeFactory.create(context).setColor(R.color.grey_f7f7f7).setCornerRadius(4.0F).build();
        uphillLayout.setBackground(drawable);
        flatLayout.setBackground(drawable);
        downLayout.setBackground(drawable);
        uphillLayout.setOnClickListener(clickListener);
        flatLayout.setOnClickListener(clickListener);
        downLayout.setOnClickListener(clickListener);
        configureChart();
    }

    /**
     * Types 1, 2 and 3 select uphill, flat and downhill. The chosen row gets a tinted fill with an
     * 8-unit stroke in its accent colour, and the other two get a newly built grey background. Any
     * other value only makes percentText visible, since neither switch matches it.
     */
    private void selectSection(int type) {
        Drawable drawable = ShapeFactory.create(context).setColor(R.color.grey_f7f7f7).setCornerRadius(4.0F).build();
        percentText.setVisibility(View.VISIBLE);
        updateTextColors(type);
        switch (type) {
            case 1:
                ShapeFactory.create(context).setColor(R.color.red_fef0ed).setStroke(8, R.color.red_fb6c50).apply(uphillLayout);
                flatLayout.setBackground(drawable);
                downLayout.setBackground(drawable);
                // percentText is a snapshot of the row's current text. It does not follow a later
                // bindWorkout until a row is tapped again, and before any bind it copies whatever
                // the layout holds.
                percentText.setText(upPercentText.getText());
                break;
            case 2:
                ShapeFactory.create(context).setColor(R.color.color_fff8e6).setStroke(8, R.color.color_ffc107).apply(flatLayout);
                uphillLayout.setBackground(drawable);
                downLayout.setBackground(drawable);
                percentText.setText(flatPercentText.getText());
                break;
            case 3:
                ShapeFactory.create(context).setColor(R.color.green_f3fcee).setStroke(8, R.color.green_81d955).apply(downLayout);
                uphillLayout.setBackground(drawable);
                flatLayout.setBackground(drawable);
                percentText.setText(downPercentText.getText());
                break;
        }
    }

    /**
     * Gives the label, distance and percent of the chosen section its accent colour, and sets the
     * other two sections to grey_556174. Values other than 1 to 3 change nothing.
     */
    private void updateTextColors(int type) {
        switch (type) {
            case 1: // 上坡
                upLabel.setTextColor(this.getResources().getColor(R.color.red_fb6c50));
                upDistanceText.setTextColor(this.getResources().getColor(R.color.red_fb6c50));
                upPercentText.setTextColor(this.getResources().getColor(R.color.red_fb6c50));
                flatLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                flatDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                flatPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                break;
            case 2: // 平地
                flatLabel.setTextColor(this.getResources().getColor(R.color.color_ffc107));
                flatDistanceText.setTextColor(this.getResources().getColor(R.color.color_ffc107));
                flatPercentText.setTextColor(this.getResources().getColor(R.color.color_ffc107));
                upLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                upDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                upPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                downPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                break;
            case 3: // 下坡
                downLabel.setTextColor(this.getResources().getColor(R.color.green_81d955));
                downDistanceText.setTextColor(this.getResources().getColor(R.color.green_81d955));
                downPercentText.setTextColor(this.getResources().getColor(R.color.green_81d955));
                flatLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                flatDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                flatPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                upLabel.setTextColor(this.getResources().getColor(R.color.grey_556174));
                upDistanceText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                upPercentText.setTextColor(this.getResources().getColor(R.color.grey_556174));
                break;
        }
    }

    @Override
    public void bindWorkout(IWorkout workout) {
        // Distances are narrowed to float for the percentage and chart maths, while the visible
        // text is formatted from the original doubles through AppUtils.formatDistance with a "km"
        // suffix.
        float upof = (float) workout.getUpDistance();
        float flat = (float) workout.getFlatDistance();
        float down = (float) workout.getDownDistance();
        float total = upof + flat + down;
        upDistanceText.setText(AppUtils.formatDistance(workout.getUpDistance()) + "km");
        flatDistanceText.setText(AppUtils.formatDistance(workout.getFlatDistance()) + "km");
        downDistanceText.setText(AppUtils.formatDistance(workout.getDownDistance()) + "km");
        // A workout with zero total distance gives 0 for every section instead of dividing by
        // zero. For example, 6, 3 and 1 km give 60, 30 and 10.
        float upPercent = total == 0 ? 0 : upof / total * 100;
        float flatPercent = total == 0 ? 0 : flat / total * 100;
        float downPercent = total == 0 ? 0 : down / total * 100;
        // Nonzero values whose plain float text is longer than three characters go through
        // percentFormat, so 33.333332 shows "33.3%" and 60.0 shows "60.0%". A value of 5.0 has
        // three characters and 0 is excluded, so they print straight from the float as "5.0%" and
        // "0.0%".
        if (upPercent != 0 && String.valueOf(upPercent).length() > 3) {
            upPercentText.setText(percentFormat.format(upPercent) + "%");
        } else {
            upPercentText.setText(upPercent + "%");
        }

        if (flatPercent != 0 && String.valueOf(flatPercent).length() > 3) {
            flatPercentText.setText(percentFormat.format(flatPercent) + "%");
        } else {
            flatPercentText.setText(flatPercent + "%");
        }

        if (downPercent != 0 && String.valueOf(downPercent).length() > 3) {
            downPercentText.setText(percentFormat.format(downPercent) + "%");
        } else {
            downPercentText.setText(downPercent + "%");
        }
        // The pie is fed raw float distances, not the percentages, so slice sizes come from these
        // values.
        setupPieChart(upof, flat, down);
    }

    /**
     * Builds a three-entry data set in uphill, flat, downhill order. The labels and colours lists
     * use the same order, so index i in each refers to the same section.
     */
    private void setupPieChart(float upof, float flat, float down) {
        List<PieEntry> yVals = new ArrayList<PieEntry>();
        yVals.add(new PieEntry(upof, 0));
        yVals.add(new PieEntry(flat, 1));
        yVals.add(new PieEntry(down, 2));
        PieDataSet dataSet = new PieDataSet(yVals, "Road Type");
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return null;
            }
        });

        ArrayList<String> labels = new ArrayList<String>();
        labels.add(this.getContext().getString(R.string.workout_chart_road_up));
        labels.add(this.getContext().getString(R.string.workout_chart_road_flat));
        labels.add(this.getContext().getString(R.string.workout_chart_road_down));

        List<Integer> colors = new ArrayList<>();
        colors.add(this.getResources().getColor(R.color.red_fb6c50));
        colors.add(this.getResources().getColor(R.color.color_ffc107));
        colors.add(this.getResources().getColor(R.color.green_81d955));
        dataSet.setColors(colors);
        setPicChartViewData(dataSet, labels);
    }
}
