/*
 * Samples the same way as its parent, keeping the altitude extremes, but wraps the result in a
 * locator series instead of a plain route series.
 */
package im.xingzhe.chart.sampling;

import im.xingzhe.chart.series.LushuSeriesLocator;
import im.xingzhe.chart.series.api.SeriesData;
import im.xingzhe.model.database.ILushuPoint;

import java.util.List;

public class AltitudeSeriesSampler extends AltitudeSampler {

    @Override
    public SeriesData<ILushuPoint> sample(double totalDistance, List<? extends ILushuPoint> list, int maxCount) {
        // prepare runs here only when sampleByDistance would skip it, that is, when every point is
        // kept.
        if (list.size() <= maxCount) {
            prepare(list);
        }

        sampleByDistance(totalDistance, list, maxCount);

        LushuSeriesLocator lushuSeriesLocator = new LushuSeriesLocator();
        lushuSeriesLocator.setDistances(getDistances());
        lushuSeriesLocator.setPoints(getPoints());
        lushuSeriesLocator.setRangeStart(maxAltitude);
        lushuSeriesLocator.setRangeEnd(minAltitude);

        return lushuSeriesLocator;
    }
}
