package im.xingzhe.chart.series.api;

import java.util.List;

/**
 * 线形图表数据
 */
public interface SeriesData<T> {

    /**
     * 曲线关键点对应的里程
     */
    List<Double> getDistances();

    /**
     * 曲线关键点
     */
    List<T> getPoints();
}
