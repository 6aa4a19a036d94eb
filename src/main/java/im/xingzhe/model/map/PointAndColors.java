/*
 * Pairs a list of map points with a list of integer speed colors. The setters store the given
 * lists without copying, so later changes made by the caller stay visible here.
 */
package im.xingzhe.model.map;

import java.util.List;

public class PointAndColors {

    private List<IGeoPoint> points;

    private List<Integer> speedColors;

    public List<IGeoPoint> getPoints() {
        return points;
    }

    public void setPoints(List<IGeoPoint> points) {
        this.points = points;
    }

    public List<Integer> getSpeedColors() {
        return speedColors;
    }

    public void setSpeedColors(List<Integer> speedColors) {
        this.speedColors = speedColors;
    }
}
