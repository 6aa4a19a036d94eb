/*
 * Maps speeds to colors through HSV, with fixed saturation and value arguments and a hue that
 * grows linearly with speed.
 */
package im.xingzhe.util;

import android.graphics.Color;

import im.xingzhe.model.database.ITrackPoint;

import java.util.ArrayList;
import java.util.List;

public class TrackColorUtils {

    private static float defaultStrokeWidth = 12.0f;

    public static int speedToColor(double speed) {
        // The hue is speed times 5, so a speed of 10 gives hue 50.
        return Color.HSVToColor(
                new float[]{(float) (speed * 5), 84f, 100f});
    }

    public static List<Integer> speedListToColors(final List<ITrackPoint> trackPoints) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < trackPoints.size(); i++) {
            // Here the hue is speed times 50, so a point at speed 2 gets hue 100.
            colors.add(Color.HSVToColor(
                    new float[]{(float) (trackPoints.get(i).getSpeed() * 50), 84f, 100f}));
        }
        return colors;
    }

}
