package im.xingzhe.util.chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A line whose MarkerEntry points get a round marker with their label: dot colour, text size (sp)
 * and colour, marker radius (dp) and how far above the point it sits (dp).
 */
public class MarkerLineDataSet extends LineDataSet {

    private int dotFillColor;
    private float textSize;
    private int textColor;
    private float offsetY;
    private float radius;

    public MarkerLineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public int getDotFillColor() {
        return dotFillColor;
    }

    public void setDotFillColor(int dotFillColor) {
        this.dotFillColor = dotFillColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
