/*
 * Holds three lists, of altitudes, distances and times, for drawing a slope, and is Serializable
 * so it can be passed whole. Nothing here checks that the lists have equal length, so code that
 * pairs entries by index must check lengths itself.
 */
package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.util.List;

public class WorkoutSlopePointBean implements Serializable {

    private List<Float> altitudes;
    private List<Float> distance;
    private List<Long> time;

    public List<Float> getAltitudes() {
        return altitudes;
    }

    public List<Float> getDistance() {
        return distance;
    }

    public List<Long> getTime() {
        return time;
    }

    public void setAltitudes(List<Float> altitudes) {
        this.altitudes = altitudes;
    }

    public void setDistance(List<Float> distance) {
        this.distance = distance;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }
}
