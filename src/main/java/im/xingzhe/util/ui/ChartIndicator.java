package im.xingzhe.util.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import im.xingzhe.model.database.ITrackPoint;

/**
 * The marker of one compared ride (data set index of the chart that ChartSyncManager fills): for a
 * time from the ride's start it finds the ride's point, moves the marker view over that point and
 * shows its value there (in the first TextView of the marker, if any).
 */
public class ChartIndicator {

    private final ViewGroup view;
    private final LineChart chart;
    private final int index;
    private int dataType;
    private long time = -1; // the time the marker was last placed at, -1 before that

    public ChartIndicator(ViewGroup view, LineChart chart, int index) {
        this.view = view;
        this.chart = chart;
        this.index = index;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
        if (time >= 0) { // the chart now draws this type: the marker moves to its point's value at once
            getPointAtTime(time);
        }
    }

    /**
     * The ride's points arrived: the marker shows while the ride has any (getPointAtTime moves it).
     */
    public void setPoints(ITrackPoint[] points) {
        view.setVisibility(points != null && points.length > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The ride's last point at most time ms after its start, null (and the marker hidden) when the
     * chart has no ride of this index.
     */
    public ITrackPoint getPointAtTime(long time) {
        this.time = time;
        LineData data = chart.getData();
        ILineDataSet set = data != null && index < data.getDataSetCount() ? data.getDataSetByIndex(index) : null;
        if (set == null || set.getEntryCount() == 0 || !(set.getEntryForIndex(0).getData() instanceof ITrackPoint)) {
            view.setVisibility(View.GONE);
            return null;
        }
        long start = ((ITrackPoint) set.getEntryForIndex(0).getData()).getTime();
        Entry found = set.getEntryForIndex(0);
        for (int i = 1; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            if (((ITrackPoint) entry.getData()).getTime() - start > time) {
                break;
            }
            found = entry;
        }
        ITrackPoint point = (ITrackPoint) found.getData();
        MPPointD pixel = chart.getTransformer(set.getAxisDependency()).getPixelForValues(found.getX(), found.getY());
        view.setVisibility(View.VISIBLE);
        view.setTranslationX((float) pixel.x - view.getWidth() / 2f);
        view.setTranslationY((float) pixel.y - view.getHeight());
        MPPointD.recycleInstance(pixel);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView) {
                ((TextView) view.getChildAt(i)).setText(String.valueOf(Math.round(ChartSyncManager.valueOf(point, dataType))));
                break;
            }
        }
        return point;
    }
}
