/*
 * Reduces a list of points to about maxCount points spaced by cumulative distance. Each kept point
 * goes into one list and its distance from the start into a parallel list, both read through the
 * getters. Subclasses decide which consecutive pairs are segment breaks, whose gap adds no
 * distance, and which indices are key points kept regardless of spacing. On the long path prepare
 * runs first, so those key indices are set before sampling.
 */
package im.xingzhe.chart.sampling;

import im.xingzhe.chart.geo.GeoPoint2;
import im.xingzhe.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于距离的采样
 */
public abstract class DistanceSampler<T extends GeoPoint2> implements Sampler<T> {

    /**
     * Both lists are replaced on each non-empty call; a null or empty input leaves them as they
     * were, null before any call.
     */
    private List<Double> distances;
    private List<T> points;

    protected List<Double> getDistances() {
        return distances;
    }

    protected List<T> getPoints() {
        return points;
    }

    protected void sampleByDistance(double totalDistance, List<? extends T> points, int maxCount) {
        if (points == null || points.size() == 0) return;
        this.distances = new ArrayList<>();
        this.points = new ArrayList<>();

        // Every point is kept except the one after a segment break, with unscaled summed
        // distances, e.g. gaps of 3 and 4 give 0, 3 and 7.
        if (points.size() <= maxCount) {
            // 整条线路点数不超过需要采样的点数
            this.distances.add(0d);
            this.points.add(points.get(0));
            double mileage = 0;
            for (int i = 1; i < points.size(); i++) {
                T prevPt = points.get(i - 1);
                T thisPt = points.get(i);

                if (isSegmentBreak(prevPt, thisPt)) {
                    // segment break
                    continue;

                } else {
                    mileage = mileage + (GeoUtils.distance(prevPt.getLatitude(), prevPt.getLongitude(), thisPt.getLatitude(), thisPt.getLongitude()));
                }

                this.points.add(thisPt);
                this.distances.add(mileage);
            }
        } else {
            // 采样点数小于轨迹点数
            // 长度为轨迹点数的数组，用于存放起点到每个点的累计路程
            double[] mileageArray = new double[points.size()];
            mileageArray[0] = 0;
            double mileage = 0;

            // 预处理，用户子类自定义重写以实现
            prepare(points);

            // 先得到总公里数，方便探点
            for (int i = 0; i < points.size() - 1; i++) {
                T prevPt = points.get(i);
                T thisPt = points.get(i + 1);

                if (isSegmentBreak(prevPt, thisPt)) {
                    // segment break
                } else {
                    mileage = mileage + (GeoUtils.distance(prevPt.getLatitude(), prevPt.getLongitude(), thisPt.getLatitude(), thisPt.getLongitude()));
                }
                // Across a break the running total repeats, so that gap adds nothing.
                mileageArray[i + 1] = mileage;
            }

            // 按比例分配下公里数
            double rate = totalDistance / mileage;

            // mileagFetchPoint标记探测到关键点后下一次探测点的距离
            // step用来增加每次mileagFetchPoint的数值，每隔一段距离曲线取一次点
            double step = totalDistance / maxCount;
            // Distances are scaled by rate so the last point lands on totalDistance, e.g. a summed
            // 800 and a total of 1000 give 1.25; for maxCount 10 the probe starts at step 100.
            double mileagFetchPoint = step;

            // firstPt 为上一个点，在循环中更新
            T firstPt = points.get(0);

            this.points.add(firstPt);
            this.distances.add(0d);

            for (int i = 1; i < points.size(); i++) {
                T secondPt = points.get(i);

                // A break only moves the previous point forward; the point itself is dropped.
                if (isSegmentBreak(firstPt, secondPt)) {
                    // segment break
                    firstPt = secondPt;
                    continue;
                }

                // Key indices and the last point are always kept, and they still advance the
                // probe.
                if (isKeyIndex(i) || i == points.size() - 1) {
                    // 关键点与最后终点直接取值
                    this.distances.add(mileageArray[i] * rate);
                    this.points.add(secondPt);

                    mileagFetchPoint += step;

                    firstPt = secondPt;
                    continue;
                }

                if (mileageArray[i] >= mileagFetchPoint) {
                    // 探测到mileagFetchPoint点
                    this.distances.add(mileageArray[i] * rate);
                    this.points.add(secondPt);
                    // 更新下探点的位置
                    mileagFetchPoint += step;

                } else if (mileageArray[i] <= mileagFetchPoint && mileagFetchPoint <= mileageArray[i + 1]) {
                    // 当前点mileageArray[i]与mileagFetchPoint的距离，与下一个点mileageArray[i + 1]相比
                    if (mileageArray[i + 1] - mileagFetchPoint >= mileagFetchPoint - mileageArray[i]) {
                        // 更近
                        this.points.add(secondPt);
                        // Reached with the current mileage below the probe; i + 1 exists because
                        // the last index was handled above. The current point is kept when it is
                        // at least as near, e.g. probe 100 between 90 and 120.
                        this.distances.add(mileageArray[i] * rate);
                        mileagFetchPoint += step;
                    } else {
                        // 已经到了下个采样点的范围
                        this.points.add(points.get(i + 1));
                        // The next point is nearer, e.g. probe 100 between 70 and 105, so it is
                        // kept now and i++ skips it in the loop.
                        this.distances.add(mileageArray[i + 1] * rate);
                        firstPt = points.get(i + 1);
                        i++;
                        // Taking the next point moves the probe one step, e.g. from 50 to 100
                        // with step 50.
                        mileagFetchPoint += step;
                        continue;
                    }
                }

                firstPt = secondPt;
            }
        }
    }

    protected abstract boolean isSegmentBreak(T p1, T p2);

    protected abstract boolean isKeyIndex(int currentIndex);
}
