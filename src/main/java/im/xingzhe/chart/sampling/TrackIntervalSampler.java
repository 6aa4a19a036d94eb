/*
 * Samples a track by point interval, keeping the points where speed, heart rate, cadence and power
 * peak and where altitude peaks or bottoms out. prepare scans the list once and stores those six
 * indices in fields. collectKeyIndices then reports the ones inside each interval, each index
 * once. sample does not call prepare, so prepare must run on the same list first, or the indices
 * stay -1 and no key point is added.
 */
package im.xingzhe.chart.sampling;

import android.support.annotation.NonNull;

import im.xingzhe.chart.series.TrackSeries;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ITrackPoint;

import java.util.ArrayList;
import java.util.List;

public class TrackIntervalSampler extends IntervalSampler<ITrackPoint> {

    /**
     * -1 means not found, and it never lies strictly between two non-negative bounds.
     */
    private int maxSpeedIndex = -1;
    private int maxAltitudeIndex = -1;
    private int minAltitudeIndex = -1;
    private int maxHeartrateIndex = -1;
    private int maxCadenceIndex = -1;
    private int maxPowerIndex = -1;

    /**
     * 初始化，计算速度、高度、心率等最大值
     *
     * @param points 已分段的轨迹点
     */
    @Override
    public void prepare(@NonNull List<? extends ITrackPoint> points) {
        maxPowerIndex = -1;
        maxCadenceIndex = -1;
        maxHeartrateIndex = -1;
        maxAltitudeIndex = -1;
        maxSpeedIndex = -1;

        // Double.MIN_VALUE is the smallest positive double, so a speed or altitude of zero or
        // below never becomes the maximum.
        double maxSpeed = Double.MIN_VALUE, maxAltitude = Double.MIN_VALUE, minAltitude = Double.MAX_VALUE, maxPower = Double.MIN_VALUE;
        int maxHeartrate = Integer.MIN_VALUE, maxCadence = Integer.MIN_VALUE;

        int total = points.size();
        for (int i = 0; i < total; i++) {
            ITrackPoint point = points.get(i);
            if (point != null) {
                // 最高和最低点
                if (point.getSpeed() > maxSpeed) {
                    maxSpeed = point.getSpeed();
                    maxSpeedIndex = i;
                }
                if (point.getAltitude() > maxAltitude) {
                    maxAltitude = point.getAltitude();
                    maxAltitudeIndex = i;
                }
                if (point.getAltitude() < minAltitude) {
                    minAltitude = point.getAltitude();
                    minAltitudeIndex = i;
                }
                // Heart rate, cadence and power count only when positive, so a track without them
                // keeps that index at -1.
                if (point.getHeartrate() > 0 && point.getHeartrate() > maxHeartrate) {
                    maxHeartrate = point.getHeartrate();
                    maxHeartrateIndex = i;
                }

                if (point.getCadence() > 0 && point.getCadence() > maxCadence) {
                    maxCadence = point.getCadence();
                    maxCadenceIndex = i;
                }

                if (point.getPower() > 0 && point.getPower() > maxPower) {
                    maxPower = point.getPower();
                    maxPowerIndex = i;
                }
            }
        }
    }

    /**
     * 找到指定碎片区间的关键采样点
     * @param start 开始点
     * @param end 结束点
     * @return 关键点列表
     */
    @Override
    protected List<Integer> collectKeyIndices(int start, int end) {
        // Example: maximum altitude and maximum speed both at index 5, with bounds 3 and 6, give 5
        // only once.
        List<Integer> keyPoints = new ArrayList<>();
        List<Integer> duplication = new ArrayList<>();

        // Bounds are exclusive: start is already kept, and end is the next kept index.
        if (start< maxHeartrateIndex && end > maxHeartrateIndex) {
            keyPoints.add(maxHeartrateIndex);
        }

        duplication.add(maxHeartrateIndex);
        if (start < maxAltitudeIndex && end > maxAltitudeIndex) {
            // The previous metric's index is added before each check, so every candidate is compared
            // with all earlier ones. A -1 in the list never matches, since a candidate here is
            // always above start.
            if (!containsIndex(maxAltitudeIndex, duplication)) {
                keyPoints.add(maxAltitudeIndex);
            }
        }

        duplication.add(maxAltitudeIndex);
        if (start < maxSpeedIndex && end > maxSpeedIndex) {
            if (!containsIndex(maxSpeedIndex, duplication)) {
                keyPoints.add(maxSpeedIndex);
            }
        }

        duplication.add(maxSpeedIndex);
        if (start < maxCadenceIndex && end > maxCadenceIndex) {
            if (!containsIndex(maxCadenceIndex, duplication)) {
                keyPoints.add(maxCadenceIndex);
            }
        }

        duplication.add(maxCadenceIndex);
        if (start < maxPowerIndex && end > maxPowerIndex) {
            if (!containsIndex(maxPowerIndex, duplication)) {
                keyPoints.add(maxPowerIndex);
            }
        }

        duplication.add(maxPowerIndex);
        if (start < minAltitudeIndex && end > minAltitudeIndex) {
            if (!containsIndex(minAltitudeIndex, duplication)) {
                keyPoints.add(minAltitudeIndex);
            }
        }

        return keyPoints;
    }

    /**
     * p is unboxed here, so values are compared, not Integer references.
     */
    private boolean containsIndex(int index, List<Integer> points) {
        for (Integer p : points) {
            if (p == index) return true;
        }
        return false;
    }

    @Override
    public SeriesData<ITrackPoint> sample(double totalDistance, List<? extends ITrackPoint> points, int maxCount) {
        sampleByInterval(totalDistance, points, maxCount);

        TrackSeries trackSeries = new TrackSeries();

        trackSeries.setDistances(getDistances());
        trackSeries.setPoints(getPoints());

        return trackSeries;
    }
}
