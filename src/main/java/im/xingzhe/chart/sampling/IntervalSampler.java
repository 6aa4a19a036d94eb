/*
 * Keeps every interval-th point, where interval is the point count divided by maxCount and at
 * least 1. It also adds subclass key indices lying strictly between two kept points. Distances are
 * the index times totalDistance over the point count, not measured ones.
 */
package im.xingzhe.chart.sampling;

import im.xingzhe.chart.geo.GeoPoint2;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于点数间隔的采样
 * @param <T> 点类型
 */
public abstract class IntervalSampler<T extends GeoPoint2> implements Sampler<T> {

    private List<Double> distances;
    private List<T> points;

    protected List<Double> getDistances() {
        return distances;
    }

    protected List<T> getPoints() {
        return points;
    }

    protected void sampleByInterval(double totalDistance, List<? extends T> points, int maxCount) {
        if (points == null || points.size() == 0) return;
        this.distances = new ArrayList<>();
        this.points = new ArrayList<>();

        final int totalCount = points.size();
        int interval = totalCount / maxCount;

        // Example: 1000 points and maxCount 300 give interval 3, keeping indices 0, 3, 6 and so
        // on; 200 points give 0, raised to 1 so every point is kept.
        if (interval == 0) interval = 1;

        double unitDistance = totalDistance / totalCount;

        int j = 0;

        for (int i = 0; i < totalCount; i = i + interval) {
            distances.add(i * unitDistance);
            this.points.add(points.get(i));

            // key points
            j++;
            int keyIndex = i + interval;
            List<Integer> keyPoints = collectKeyIndices(i, keyIndex);
            if (keyPoints.size() > 0) {
                for (Integer index : keyPoints) {
                    distances.add(index * unitDistance);
                    this.points.add(points.get(index));
                    j++;
                }
            }
        }
    }

    protected abstract List<Integer> collectKeyIndices(int start, int end);
}
