package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel picker over a list of labels (data fields, digits); the keyboard is not offered.
 */
public class SprintDataFieldPicker extends NumberPicker {

    public SprintDataFieldPicker(Context context) {
        this(context, null);
    }

    public SprintDataFieldPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
