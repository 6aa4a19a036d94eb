/*
 * Cadence chart view: init inflates its layout, takes the LineChart and text views from it, and
 * keeps the layout's title and description texts. setPointData shows the workout's maximum and
 * average cadence, picks the title, descriptions and data-set label by sport type, sets up the
 * axes with a Y minimum of 0 and a limit line at the average cadence, and plots the points against
 * their distances. Zero cadence values are plotted as they are, because no gap filling runs here.
 */
package im.xingzhe.chart.line;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.IWorkout;
import im.xingzhe.view.FontTextView;

import java.util.List;

/**
 * 踏频曲线图表
 */
public class CadenceChartView extends BaseSingleLineChartView<ITrackPoint> {
    protected FontTextView maxCadenceText;
    protected FontTextView avgCadenceText;
    private TextView cadenceTitle;
    private TextView maxCadenceDesc;
    private TextView avgCadenceDesc;
    /**
     * Texts the inflated layout gave the title and description views, kept so setSportTitles can
     * restore them after sport type 1 or 2 replaced them.
     */
    private CharSequence layoutTitleText;
    private CharSequence layoutMaxDescText;
    private CharSequence layoutAvgDescText;

    /**
     * Data-set label returned by getLabel; null until setSportTitles runs, which setPointData does
     * before plotSeries.
     */
    private String axisLabel;

    public CadenceChartView(Context context) {
        super(context);
    }

    public CadenceChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CadenceChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CadenceChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs inside the base constructor. The layout from getLayoutRes must hold every id looked up
     * here, or the getText calls below throw NullPointerException.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        // Inflates with this view as root, so the layout's views become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(getLayoutRes(), this);
        maxCadenceText = (FontTextView) findViewById(R.id.maxCadenceView);
        avgCadenceText = (FontTextView) findViewById(R.id.avgCadenceView);
        chart = (LineChart) findViewById(R.id.cadenceChart);
        cadenceTitle = (TextView) findViewById(R.id.sport_chart_cadence_title);
        maxCadenceDesc = (TextView) findViewById(R.id.maxCadenceDescView);
        avgCadenceDesc = (TextView) findViewById(R.id.avgCadenceDescView);
        layoutTitleText = cadenceTitle.getText();
        layoutMaxDescText = maxCadenceDesc.getText();
        layoutAvgDescText = avgCadenceDesc.getText();
    }

    @Override
    protected float getPointValue(ITrackPoint point) {
        return point.getCadence();
    }

    @Override
    protected ITrackPoint withPointValue(ITrackPoint point, double value) {
        return null;
    }

    @Override
    protected int getLineColor() {
        // A transparent line leaves only the fill to draw the curve.
        return resolveColor(R.color.transparent);
    }

    @Override
    protected int getTextColor() {
        return resolveColor(R.color.grey_999999);
    }

    @Override
    protected int getFillColor() {
        return resolveColor(R.color.history_chart_blue2_color);
    }

    @Override
    protected int getLimitLineColor() {
        return resolveColor(R.color.history_chart_dash_line);
    }

    @Override
    protected int getHighlightColor() {
        return resolveColor(R.color.history_chart_blue2_color);
    }

    @Override
    protected Drawable getFillDrawable() {
        return ContextCompat.getDrawable(context, R.drawable.fade_blue);
    }

    /**
     * 图表标签
     */
    @Override
    protected String getLabel() {
        return axisLabel;
    }

    /**
     * 显示踏频数据
     */
    public void setPointData(IWorkout workout, double xDataRange, int xDataType, List<ITrackPoint> points, List<Double> distances) {
        // Must come before plotSeries, which scales by the xRange set here.
        setXData(xDataRange, xDataType);

        setSportTitles(workout.getSport());
        // 设置最大/平均踏频
        maxCadenceText.setText(""+ workout.getMaxCadence());
        // Both values are shown with plain string conversion, not with decimalFormat.
        avgCadenceText.setText(""+workout.getAvgCadence());
        // 配置X/Y轴
        configureAxes(0.0f, null, Float.parseFloat(decimalFormat.format(workout.getAvgCadence())));
        // The limit line sits at the average cadence rounded to one decimal by decimalFormat, so
        // 85.46 becomes 85.5. highlightable is false, so the entries carry no point data.
        plotSeries(distances, points, false);
    }

    private void setSportTitles(int sportType) {
        // Sport types 1 and 2 use the "_foot" texts. Other types restore the texts the layout
        // gave the title and description views.
        if (sportType == 1 || sportType == 2) {
            axisLabel = getString(R.string.workout_chart_axis_cadence_foot);
            cadenceTitle.setText(R.string.workout_chart_title_cadence_foot);
            maxCadenceDesc.setText(R.string.workout_chart_label_max_cadence_foot);
            avgCadenceDesc.setText(R.string.workout_chart_label_avg_cadence_foot);
        } else {
            axisLabel = getString(R.string.workout_chart_axis_cadence);
            cadenceTitle.setText(layoutTitleText);
            maxCadenceDesc.setText(layoutMaxDescText);
            avgCadenceDesc.setText(layoutAvgDescText);
        }
    }

    /**
     * Subclasses may return another layout, which must still hold the view ids init looks up.
     */
    protected int getLayoutRes() {
        return R.layout.cadence_line_chart_layout;
    }
}
