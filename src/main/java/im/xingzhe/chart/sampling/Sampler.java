package im.xingzhe.chart.sampling;

import android.support.annotation.NonNull;

import im.xingzhe.chart.series.api.SeriesData;

import java.util.List;

/**
 * 生成最合适的采样接口
 */
public interface Sampler<T> {

    /**
     * 生成对应采样点数量（大致）的采样数据
     *
     * @param totalDistance 每段的总路程
     * @param points        需要被采样的点列表
     * @param maxCount      最大采样点的数量
     * @return 实现 SeriesData 接口的 Series 对象
     */
    SeriesData<T> sample(double totalDistance, List<? extends T> points, int maxCount);

    /**
     * 采样前的预处理
     *
     * @param points 需要被采样的点列表
     */
    void prepare(@NonNull List<? extends T> points);
}
