package im.xingzhe.model.json;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

public class WorkoutSlopePointBean {

    private List<Double> altitudes;
    private List<Double> distance;
    private List<Long> time;

    public List<Double> getAltitudes() {
        return altitudes;
    }

    public List<Double> getDistance() {
        return distance;
    }

    public List<Long> getTime() {
        return time;
    }

    public void setAltitudes(List<Double> altitudes) {
        this.altitudes = altitudes;
    }

    public void setDistance(List<Double> distance) {
        this.distance = distance;
    }

    public void setTime(List<Long> time) {
        this.time = time;
    }
}
