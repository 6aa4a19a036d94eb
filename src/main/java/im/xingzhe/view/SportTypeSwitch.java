/*
 * Builds a dropdown popup of tappable sport type rows, at most four, each tagged with its type id.
 * The row for the current type starts selected and in the highlight colour. A tap dismisses the
 * popup and then informs two optional listeners: the selected listener hears every tap, and the
 * changed listener hears only a tap on a type other than the current one.
 */
package im.xingzhe.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.xingzhe.model.database.Workout;
import im.xingzhe.util.SportTypeResources;

/**
 * A popup under a button that lists the first typeCount sport types (cycling, running, walking,
 * other) with the current one marked, and reports the one tapped.
 */
public class SportTypeSwitch extends PopupWindow implements View.OnClickListener {

    /**
     * The fixed order of the rows; typeCount takes the first typeCount entries of this array.
     */
    private static final int[] TYPES = {Workout.TYPE_CYCLING, Workout.TYPE_RUNNING, Workout.TYPE_WALKING, Workout.TYPE_OTHER};

    public interface OnTypeSelectedListener {
        void onTypeSelected(int sportType);
    }

    public interface OnSportTypeChangedListener {
        void onSportTypeChanged(int sportType);
    }

    private OnTypeSelectedListener typeSelectedListener;
    private OnSportTypeChangedListener typeChangedListener;

    public SportTypeSwitch(Context context, int sportType, int typeCount) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // 12 dp in pixels; at density 2 each row gets 48 px of side padding and 24 px at the top
        // and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        // A typeCount above four is capped at the array length, and zero or less gives an empty
        // list.
        for (int i = 0; i < typeCount && i < TYPES.length; i++) {
            TextView item = new TextView(context);
            item.setText(SportTypeResources.getSportNameRes(TYPES[i]));
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setSelected(TYPES[i] == sportType);
            item.setTextColor(TYPES[i] == sportType ? 0xff16aff9 : 0xff333333);
            // The tag carries the type id back to onClick, which casts it to Integer.
            item.setTag(TYPES[i]);
            item.setOnClickListener(this);
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being outside touchable and focusable lets the popup close on a touch elsewhere.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.typeSelectedListener = listener;
    }

    public void setOnSportTypeChangedListener(OnSportTypeChangedListener listener) {
        this.typeChangedListener = listener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        int type = (Integer) v.getTag();
        // The popup is dismissed before the listeners run, so a listener can open another popup or
        // change the screen.
        dismiss();
        if (typeSelectedListener != null) {
            typeSelectedListener.onTypeSelected(type);
        }
        // Only the row of the type that was current at construction is selected, so tapping that
        // row again reports no change.
        if (typeChangedListener != null && !v.isSelected()) {
            typeChangedListener.onSportTypeChanged(type);
        }
    }
}
