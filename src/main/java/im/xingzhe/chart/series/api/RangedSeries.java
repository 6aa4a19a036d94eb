/*
 * Series data that also carries the start and end of a range.
 */
package im.xingzhe.chart.series.api;

/**
 * 范围选择
 */

public interface RangedSeries<T> extends SeriesData {
    double getRangeStart();
    double getRangeEnd();
}
