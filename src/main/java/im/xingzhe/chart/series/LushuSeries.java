/*
 * Mutable holder for a route's points, their distances and a selected range, filled through
 * setters and read through the RangedSeries getters.
 */
package im.xingzhe.chart.series;

import im.xingzhe.model.database.ILushuPoint;
import im.xingzhe.chart.series.api.RangedSeries;

import java.util.List;

/**
 * 路书曲线数据
 */

public class LushuSeries implements RangedSeries<ILushuPoint> {

    private List<Double> distances;
    private List<ILushuPoint> points;
    private Double rangeStart;
    private Double rangeEnd;

    public void setDistances(List<Double> distances) {
        this.distances = distances;
    }

    public void setPoints(List<ILushuPoint> points) {
        this.points = points;
    }

    public void setRangeStart(Double rangeStart) {
        this.rangeStart = rangeStart;
    }

    public void setRangeEnd(Double rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    @Override
    public List<Double> getDistances() {
        return distances;
    }

    @Override
    public List<ILushuPoint> getPoints() {
        return points;
    }

    @Override
    public double getRangeStart() {
        // Unboxes rangeStart, so calling this before setRangeStart throws NullPointerException;
        // getRangeEnd behaves the same.
        return rangeStart;
    }

    @Override
    public double getRangeEnd() {
        return rangeEnd;
    }
}
