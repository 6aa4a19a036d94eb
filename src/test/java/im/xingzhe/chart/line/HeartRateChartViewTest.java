/*
 * Gives a HeartRateChartView five track points with heart rates at fixed distances, lays it out
 * and draws it onto a bitmap. It then checks the max label, the chart's data ranges, the values
 * filled in for zero samples and the x-axis label format. Zero readings are treated as gaps: the
 * two zeros between 100 and 130 come back as 110 and 120, equal steps of 10.
 */
package im.xingzhe.chart.line;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import im.xingzhe.R;
import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.model.database.Workout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeartRateChartViewTest {

    /** A workout's heart-rate samples are plotted over its distance, gaps of 0 stepped, and drawn. */
    @Test
    public void plotsAndDrawsHeartRateOverDistance() {
        Workout workout = new Workout();
        // The max label below reads "150" from this value.
        workout.setMaxHeartrate(150);
        workout.setAvgHeartrate(125);
        List<ITrackPoint> points = new ArrayList<>();
        for (int hr : new int[]{100, 0, 0, 130, 150}) {
            Trackpoint point = new Trackpoint();
            point.setHeartrate(hr);
            points.add(point);
        }
        // One distance in metres per point, in the same order; the last, 20000, matches the total
        // passed to setPointData and becomes the chart's x maximum.
        List<Double> distances = Arrays.asList(0.0, 5000.0, 10000.0, 15000.0, 20000.0);

        HeartRateChartView view = new HeartRateChartView(RuntimeEnvironment.getApplication());
        view.setPointData(workout, 20000, BaseLineChartView.X_TYPE_DISTANCE, points, distances);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 600);
        // Drawing onto a 1080x600 bitmap runs the chart's render path, so any exception while
        // drawing fails the test.
        view.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));

        assertEquals("150", ((TextView) view.findViewById(R.id.maxHeartrateView)).getText().toString());
        LineChart chart = view.findViewById(R.id.heartrateChart);
        LineData data = chart.getData();
        assertEquals(0f, data.getXMin(), 0f);
        assertEquals(20000f, data.getXMax(), 0f);
        // The y minimum is 100, not 0, so the zero samples are not plotted as zeros.
        assertEquals(100f, data.getYMin(), 0f);
        assertEquals(150f, data.getYMax(), 0f);
        // the two missing samples are stepped from 100 towards 130
        assertEquals(110f, data.getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
        assertEquals(120f, data.getDataSetByIndex(0).getEntryForIndex(2).getY(), 0f);
        assertEquals(20000f, chart.getXChartMax(), 0f);
        // Distances in metres are labelled in whole kilometres on the x axis: 12000 gives "12km".
        assertEquals("12km", chart.getXAxis().getValueFormatter().getFormattedValue(12000f, chart.getXAxis()));
    }
}
