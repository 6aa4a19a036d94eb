/*
 * Shows a wheel over the given labels, with a confirm text below it. Wheel position v stands for
 * values[v - 1], so positions run from 1 to values.length.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;

/**
 * Picks one of the given values; the selected index is 1-based. The caller handles the confirm
 * button (R.id.tv_sprint_watchface_confirm).
 */
public class NumberPickerDialog2 extends Dialog {

    private final SprintDataFieldPicker picker;
    private final String[] values;

    public NumberPickerDialog2(Context context, String[] values) {
        super(context);
        this.values = values;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        picker = new SprintDataFieldPicker(context);
        picker.setMinValue(1);
        // The range assumes at least one value.
        picker.setMaxValue(values.length);
        picker.setDisplayedValues(values);
        root.addView(picker);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.tv_sprint_watchface_confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setText(R.string.confirm);
        root.addView(confirm);
        setContentView(root);
    }

    public void setSelectedIndex(int index) {
        // index is a wheel position and counts from 1; for example, 2 selects values[1].
        picker.setValue(index);
    }

    public String getSelectedValue() {
        // Subtracting one turns the 1-based wheel position into an array index.
        return values[picker.getValue() - 1];
    }
}
