/*
 * Lays out a wheel over the watch-face field titles, with a confirm text below it. The wheel runs
 * from 1 to the title count, so wheel value v shows titles[v - 1]. setValue and getValue convert
 * between a field index and a wheel position through the field's title rather than through the
 * index itself.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.devices.sprint.entity.Watchface;

/**
 * Picks a watch-face data field; values are data field indices (Watchface), -1 when none fits.
 * The caller handles the confirm button (R.id.tv_sprint_watchface_confirm).
 */
public class NumberPickerDialog extends Dialog {

    private final SprintDataFieldPicker picker;
    private final String[] titles;

    public NumberPickerDialog(Context context) {
        super(context);
        Watchface.load(context);
        titles = Watchface.getTitles();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        picker = new SprintDataFieldPicker(context);
        // With no titles the wheel keeps its default range and is never read: getValue returns the
        // invalid index.
        if (titles.length > 0) {
            picker.setMinValue(1);
            picker.setMaxValue(titles.length);
            picker.setDisplayedValues(titles);
        }
        root.addView(picker);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.tv_sprint_watchface_confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setText(R.string.confirm);
        root.addView(confirm);
        setContentView(root);
    }

    public void setValue(int index) {
        String title = Watchface.titleOfIndex(index);
        // Matching is by title; an index whose title is not in the list leaves the wheel where it
        // was.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                picker.setValue(i + 1);
            }
        }
    }

    public int getValue() {
        if (titles.length == 0) {
            return Watchface.INVALID_INDEX;
        }
        // For example, a wheel at 3 reads titles[2] and returns the field index of that title.
        return Watchface.indexOfTitle(titles[picker.getValue() - 1]);
    }
}
