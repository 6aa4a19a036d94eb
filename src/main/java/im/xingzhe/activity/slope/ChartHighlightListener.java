/*
 * Receives chart highlight events: selection with values, movement, and clearing.
 */
package im.xingzhe.activity.slope;

public interface ChartHighlightListener {

    void onHighlightSelected(float x, float y, Float value, float distance);

    void onHighlightMoved(float x);

    void onHighlightCleared();

}
