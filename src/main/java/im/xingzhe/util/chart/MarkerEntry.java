package im.xingzhe.util.chart;

import com.github.mikephil.charting.data.Entry;

/**
 * A chart point that carries a label, drawn as a marker over the point (MarkerChartRenderer).
 */
public class MarkerEntry extends Entry {

    private final String text;

    public MarkerEntry(float x, float y, Object data, String text) {
        super(x, y, data);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
