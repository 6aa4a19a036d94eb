/*
 * NumberPicker that lists the titles of LevelDataItem entries and reports the chosen item to one
 * listener. After XML inflation it recolours and thins the selection divider by writing
 * NumberPicker's private fields through reflection, disables typing in its inner text field, and
 * registers itself for value changes. setItems rebuilds the titles and range, then selects a title
 * stored earlier with setPendingTitle, falling back to the first title. linkTo chains pickers: a
 * selection in one, by scrolling or by title, loads that item's children into the other, so a
 * selection can cascade down a chain of pickers.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import im.xingzhe.R;
import im.xingzhe.model.LevelDataItem;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.text.TextSpanUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaPicker extends NumberPicker implements NumberPicker.OnValueChangeListener {

    private List<LevelDataItem> items;
    private String pendingTitle;
    private OnAreaSelectedListener areaListener;

    public AreaPicker(Context context) {
        super(context);
    }

    public AreaPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AreaPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AreaPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the view is inflated from XML; a picker built in code gets no divider
        // styling and no value-change listener.
        setNumberPickerDividerColor();
        setNumberPickerDividerHeight();
        setOnValueChangedListener(this);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // NumberPicker adds its inner EditText through addView, so the text field is caught here:
        // it is recoloured and made non-editable, and the value can then change only by scrolling.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).setTextColor(ContextCompat.getColor(getContext(), R.color.grey_333333));
            child.setEnabled(false);
            child.setFocusable(false);
            child.setFocusableInTouchMode(false);
        }
    }

    public void setNumberPickerDividerHeight() {
        // Searches NumberPicker's own declared fields for the private divider-height field by
        // name; if no field has that name, the loop ends without changing anything.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);

                try {
                    // The divider height is set to 1dp converted to pixels; failures are only
                    // printed.
                    pf.set(this, DensityUtil2.dpToPx(getContext(), 1.0f));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Stops once the named field is handled.
                break;

            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void setNumberPickerDividerColor() {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);

                try {
                    // The divider drawable is replaced with a solid ColorDrawable of the resource
                    // colour.
                    pf.set(this, new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sprint_watchface_data_field_divider)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;

            }
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The picker value is used directly as an index into items, since setItems keeps the range
        // at 0 to size - 1.
        LevelDataItem selectedArea = items.get(newVal);
        if (areaListener != null) {
            areaListener.onAreaSelected(selectedArea);
        }
    }

    public LevelDataItem getSelectedItem() {
        // Returns null when there are no items or the value falls outside the list.
        if (items == null || items.isEmpty()) {
            return null;
        }
        int currentId = getValue();
        if (currentId < 0 || currentId >= items.size()) {
            return null;
        }


        return items.get(currentId);
    }

    /**
     * 设置级联数据（包含级联数据.）
     */
    public AreaPicker setItems(List<LevelDataItem> items) {
        // A null list is treated as an empty one.
        if (items == null) {
            items = new ArrayList<>(Collections.emptyList());
        }
        // 先清空显示值，再调整取值范围
        setDisplayedValues(null);
        // An empty list still gets the range 0..0, because NumberPicker needs at least one value.
        setMaxValue(Math.max(0, items.size() - 1));
        setMinValue(0);
        String[] titles = new String[items.size()];
        if (!items.isEmpty()) {
            for (int i = 0; i < titles.length; i++) {
                LevelDataItem item = items.get(i);
                titles[i] = item.getTitle();
            }
        } else {
            // The single slot of an empty list shows a blank title.
            titles = new String[]{""};
        }

        setDisplayedValues(titles);
        this.items = items;
        // A pending title is used once: if it matches an item, that item is selected; otherwise
        // the first item is. Either way the pending title is then cleared.
        if (!TextSpanUtils.isEmptyOrNull(pendingTitle)) {
            if (!findAndSelect(pendingTitle)) {
                // For an empty list titles[0] is blank, and findAndSelect returns false at once,
                // so no listener fires.
                selectByTitle(titles[0]);
            }
            pendingTitle = null;
        } else {
            selectByTitle(titles[0]);
        }
        return this;
    }

    /**
     * 待选中的选项。
     */
    public AreaPicker setPendingTitle(String title) {
        // Takes effect only on the next setItems call, which clears it.
        pendingTitle = title;
        return this;
    }

    public AreaPicker selectByTitle(String title) {
        findAndSelect(title);
        return this;
    }

    /**
     * Linear search by exact title, where the first match wins among duplicates. The listener is
     * called by hand because NumberPicker.setValue does not notify OnValueChangeListener.
     */
    private boolean findAndSelect(String title) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            LevelDataItem item = items.get(i);
            if (item.getTitle().equals(title)) {
                setValue(i);
                if (areaListener != null) {
                    areaListener.onAreaSelected(item);
                }
                return true;
            }
        }
        return false;
    }

    public AreaPicker setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        areaListener = listener;
        return this;
    }

    /**
     * 与另一个联动。
     */
    public AreaPicker linkTo(AreaPicker other) {
        // Replaces any listener the other picker already had, since each picker holds only one.
        other.setOnAreaSelectedListener(new OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(LevelDataItem selectedArea) {
                // This picker shows the children of the other's selection; its own setItems then
                // selects an item and notifies its own listener, so changes run down the chain,
                // for example region to sub-region.
                setItems(selectedArea.getChildren());
            }
        });
        return this;
    }

    public interface OnAreaSelectedListener {

        void onAreaSelected(LevelDataItem selectedArea);
    }
}
