/*
 * Keeps the latest ride groups, route profile, data type and chart, and rebuilds the chart's whole
 * LineData from them on every setter call, so the setters may come in any order. Ride sets come
 * first in group order and the altitude set comes last, which keeps data set index g equal to ride
 * g for the markers that look sets up by index. bindChart alone draws nothing; the chart fills on
 * the next setter call.
 */
package im.xingzhe.util.ui;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.model.database.LushuPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the compared rides of a segment on one chart, one line each over their distance (data set
 * i is ride i, each entry carrying its track point), in the value of the data type (0 speed km/h,
 * 1 cadence, 2 heart rate, 3 power), with the route's altitude profile as the last, filled set on
 * the right axis.
 */
public class ChartSyncManager {

    /**
     * Ride lines take these in turn by group index, so a sixth ride (g = 5) repeats the first
     * colour.
     */
    private static final int[] COLORS = {0xff16aff9, 0xffff9800, 0xff4caf50, 0xfff44336, 0xff9c27b0};

    private LineChart chart;
    private int dataType;
    private List<ITrackPoint[]> pointGroups;
    private List<double[]> xValueGroups;
    private LushuPoint[] lushuPoints;
    private double[] lushuDistances;

    public void bindChart(LineChart chart) {
        this.chart = chart;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
        refresh();
    }

    public void setTrackData(double totalDistance, List<ITrackPoint[]> pointGroups, List<double[]> xValueGroups) {
        this.pointGroups = pointGroups;
        this.xValueGroups = xValueGroups;
        refresh();
    }

    /**
     * distances holds each route point's distance from the route's start.
     */
    public void setLushuData(double totalDistance, LushuPoint[] lushuPoints, double[] distances) {
        this.lushuPoints = lushuPoints;
        this.lushuDistances = distances;
        refresh();
    }

    /**
     * Any data type other than 1 to 3 falls to speed, multiplied by 3.6, so a speed of 5 plots as
     * 18; ChartIndicator shows this same value, rounded.
     */
    static float valueOf(ITrackPoint point, int dataType) {
        switch (dataType) {
            case 1:
                return point.getCadence();
            case 2:
                return point.getHeartrate();
            case 3:
                return (float) point.getPower();
            default:
                return (float) (point.getSpeed() * 3.6);
        }
    }

    /**
     * Without a bound chart this does nothing, and no redraw is kept pending for later.
     */
    private void refresh() {
        if (chart == null) {
            return;
        }
        List<ILineDataSet> sets = new ArrayList<>();
        // Points and x values pair by group index; the loop stops at the shorter list, and a null
        // list gives no ride sets.
        for (int g = 0; pointGroups != null && xValueGroups != null && g < pointGroups.size() && g < xValueGroups.size(); g++) {
            ITrackPoint[] points = pointGroups.get(g);
            double[] xValues = xValueGroups.get(g);
            List<Entry> entries = new ArrayList<>();
            // A ride with 120 points but 118 x values plots 118 entries; each entry carries its
            // point so a marker can read its time.
            for (int i = 0; i < points.length && i < xValues.length; i++) {
                entries.add(new Entry((float) xValues[i], valueOf(points[i], dataType), points[i]));
            }
            LineDataSet set = new LineDataSet(entries, String.valueOf(g));
            set.setColor(COLORS[g % COLORS.length]);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            sets.add(set);
        }
        if (lushuPoints != null && lushuDistances != null) {
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < lushuPoints.length && i < lushuDistances.length; i++) {
                // Altitude entries carry no point, so ChartIndicator's instanceof check turns this
                // set down.
                entries.add(new Entry((float) lushuDistances[i], (float) lushuPoints[i].getAltitude()));
            }
            LineDataSet set = new LineDataSet(entries, "altitude");
            set.setColor(0xffcccccc);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setDrawFilled(true);
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
            sets.add(set);
        }
        // With nothing to draw, the chart keeps its previous data rather than being cleared.
        if (!sets.isEmpty()) {
            chart.setData(new LineData(sets));
            chart.invalidate();
        }
    }
}
