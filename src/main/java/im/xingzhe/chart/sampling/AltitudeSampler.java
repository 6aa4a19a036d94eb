/*
 * Samples route points by distance while keeping the highest and lowest points, then returns them
 * as a route series whose range holds the altitude extremes. prepare stores those extremes and
 * their indices in fields, and isKeyIndex reads them during sampling. The segment check never
 * breaks, so every gap counts toward distance.
 */
package im.xingzhe.chart.sampling;

import android.support.annotation.NonNull;

import im.xingzhe.chart.series.LushuSeries;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ILushuPoint;

import java.util.List;

/**
 * 高度采样基本类
 */
public class AltitudeSampler extends DistanceSampler<ILushuPoint> {

    /**
     * Set by prepare; -1 until then, which matches no point.
     */
    private int maxAltitudeIndex = -1;
    private int minAltitudeIndex = -1;
    /**
     * Starts at the most negative double, so any altitude, including zero or below, sets the
     * maximum.
     */
    protected double maxAltitude = -Double.MAX_VALUE;
    protected double minAltitude = Double.MAX_VALUE;

    // 父类方法
    @Override
    protected boolean isSegmentBreak(ILushuPoint p1, ILushuPoint p2) {
        return false;
    }

    @Override
    protected boolean isKeyIndex(int currentIndex) {
        return currentIndex == maxAltitudeIndex || currentIndex == minAltitudeIndex;
    }

    @Override
    public SeriesData<ILushuPoint> sample(double totalDistance, List<? extends ILushuPoint> list, int maxCount) {
        // When the list fits, sampleByDistance keeps every point and skips prepare, so prepare is
        // called here to fill the altitude range; for a longer list sampleByDistance calls prepare
        // itself.
        if (list.size() <= maxCount) {
            prepare(list);
        }

        sampleByDistance(totalDistance, list, maxCount);

        // 存储整个线路
        LushuSeries lushuSeries = new LushuSeries();

        lushuSeries.setDistances(getDistances());
        lushuSeries.setPoints(getPoints());
        lushuSeries.setRangeStart(maxAltitude);
        lushuSeries.setRangeEnd(minAltitude);

        return lushuSeries;
    }

    /**
     * 初始化，计算最大高度和最小高度点
     *
     * @param points 需要被采样的点列表
     */
    @Override
    public void prepare(@NonNull List<? extends ILushuPoint> points) {
        int total = points.size();
        for (int i = 0; i < total; i++) {
            ILushuPoint point = points.get(i);
            // Null points are skipped, and strict comparisons keep the first index of a tied
            // extreme.
            if (point != null) {
                // 最高和最低点
                if (point.getAltitude() > maxAltitude) {
                    maxAltitude = point.getAltitude();
                    maxAltitudeIndex = i;
                }
                if (point.getAltitude() < minAltitude) {
                    minAltitude = point.getAltitude();
                    minAltitudeIndex = i;
                }
            }
        }
    }
}
