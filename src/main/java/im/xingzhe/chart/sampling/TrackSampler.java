/*
 * Samples a track by distance, treating type-1 points, and type-2 points followed by a long time
 * gap, as segment breaks. It keeps the points where speed, heart rate, cadence and power peak and
 * where altitude peaks or bottoms out. prepare fills the six index fields that isKeyIndex checks.
 * sampleByDistance calls prepare only when the track has more points than maxCount, since a
 * shorter track keeps every point anyway.
 */
package im.xingzhe.chart.sampling;

import android.support.annotation.NonNull;

import im.xingzhe.chart.series.TrackSeries;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ITrackPoint;

import java.util.List;

public class TrackSampler extends DistanceSampler<ITrackPoint> {

    private int maxSpeedIndex = -1;
    private int maxAltitudeIndex = -1;
    private int minAltitudeIndex = -1;
    private int maxHeartrateIndex = -1;
    private int maxCadenceIndex = -1;
    private int maxPowerIndex = -1;

    /**
     * Each of the six extremes is kept even when it falls between probes.
     */
    @Override
    protected boolean isKeyIndex(int currentIndex) {
        return currentIndex == maxSpeedIndex || currentIndex == maxAltitudeIndex || currentIndex == maxCadenceIndex || currentIndex == maxHeartrateIndex || currentIndex == maxPowerIndex || currentIndex == minAltitudeIndex;
    }

    // 点类型为 1，或点类型为 2 且与下一点相隔超过一小时，视为断开
    @Override
    protected boolean isSegmentBreak(ITrackPoint p1, ITrackPoint p2) {
        // A type-2 point breaks only when the next point's time is more than 3600 * 1000 later; at
        // a break the gap adds no distance.
        return p1.getPointType() == 1 ||
                (p1.getPointType() == 2 && p2.getTime() - p1.getTime() > 3600 * 1000);
    }

    @Override
    public SeriesData<ITrackPoint> sample(double totalDistance, List<? extends ITrackPoint> list, int maxCount) {
        sampleByDistance(totalDistance, list, maxCount);

        TrackSeries trackSeries = new TrackSeries();

        trackSeries.setDistances(getDistances());
        trackSeries.setPoints(getPoints());

        return trackSeries;
    }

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

        // Starting the maxima at Double.MIN_VALUE, the smallest positive double, means a speed or
        // altitude of zero or below never becomes the maximum.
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
                // Heart rate, cadence and power count only when positive; without them the index
                // stays -1, which isKeyIndex never matches because sampling starts at index 1.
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
}
