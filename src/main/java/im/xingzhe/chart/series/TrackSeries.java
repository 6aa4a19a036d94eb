/*
 * Plain holder pairing a track's points with their distances for SeriesData readers; both lists
 * are kept by reference and stay null until set.
 */
package im.xingzhe.chart.series;

import im.xingzhe.model.database.ITrackPoint;
import im.xingzhe.chart.series.api.SeriesData;

import java.util.List;

public class TrackSeries implements SeriesData<ITrackPoint> {
    private List<Double> distances;
    private List<ITrackPoint> points;

    public void setDistances(List<Double> distances) {
        this.distances = distances;
    }

    public void setPoints(List<ITrackPoint> points) {
        this.points = points;
    }

    @Override
    public List<Double> getDistances() {
        return distances;
    }

    @Override
    public List<ITrackPoint> getPoints() {
        return points;
    }
}
