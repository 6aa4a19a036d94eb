/*
 * Shows one sport metric as a large value text above a smaller label-and-unit line, all inside a
 * group view that bindViews looks up. bindItem sets the label once a bind succeeds, and it sets
 * the value on every call. update refreshes only the value, and only while the view is shown. The
 * value text size moves between minTextSize and textSize through applyAnimateFactor, and each size
 * change runs adjustMargins so the group and unit spacing follow it. Sizes and captured base
 * margins survive recreation through SavedState, and onAttachedToWindow either reapplies a known
 * size or captures the layout's own size.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.theme.DashboardStyle;

import java.util.Observable;

public class DigitalSportItemView extends AbsSportItemView{
    private static final String LOG_TAG = "DigitalSportItemView";

    /**
     * Set in bindViews. onAttachedToWindow and adjustMargins return early while they are still
     * null, and updateUnitText checks unitView, but the other methods use them without a check.
     */
    ViewGroup groupView;
    TextView valueView;
    TextView unitView;

    /**
     * Full value text size in pixels, where zero means not yet known. It is filled from the layout
     * size on first attach, by setTextSize, or from restored state.
     */
    private float textSize = 0;
    private float minTextSize = 0;
    /**
     * Integer.MIN_VALUE marks a base margin that has not been read yet. adjustMargins captures
     * each one once from the layout params, so later calls offset from that captured value instead
     * of from margins they already shifted.
     */
    private int unitTopMargin = Integer.MIN_VALUE;
    private int groupTopMargin = Integer.MIN_VALUE;

    public DigitalSportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DigitalSportItemView(Context context) {
        this(context, null);
    }

    public DigitalSportItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void bindViews() {
        groupView = (ViewGroup) findViewById(R.id.sport_item_group_digital);
        valueView = (TextView) findViewById(R.id.sport_item_digital);
        unitView = (TextView) findViewById(R.id.sport_item_digital_unit);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (valueView == null || unitView == null) {
            return;
        }
        // A positive size here came from setTextSize or restored state before attach, so it is
        // pushed onto the view. Otherwise the value view's current size becomes the full size.
        if (textSize > 0) {
            this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(textSize));
        } else {
            textSize = this.valueView.getTextSize();
            // A minTextSize of zero or less counts as unset here and becomes half of textSize, e.g.
            // 48px gives 24px.
            if (minTextSize <= 0) {
                minTextSize = textSize / 2;
            }
        }
        adjustMargins(textSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new DigitalSportItemView.SavedState(super.onSaveInstanceState(),
                textSize, minTextSize, unitTopMargin, groupTopMargin);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        DigitalSportItemView.SavedState savedState = (DigitalSportItemView.SavedState) state;
        super.onRestoreInstanceState(state);
        this.textSize = savedState.textSize;
        this.minTextSize = savedState.minTextSize;
        this.unitTopMargin = savedState.unitTopMargin;
        this.groupTopMargin = savedState.groupTopMargin;
    }

    // Shifts the group and unit margins in proportion to the value text size
    private void adjustMargins(float textSize) {
        if (this.valueView == null) {
            return;
        }
        // The offset is negative and about a quarter of the size. A 50px size gives round(-12.0) =
        // -12, so the group's bottom margin becomes groupTopMargin + 6 (the integer -12 / 2 is -6)
        // and the unit's top margin becomes unitTopMargin - 12.
        int offset = Math.round(textSize * -0.24F);
        FrameLayout.LayoutParams groupLayoutParams =(FrameLayout.LayoutParams) groupView.getLayoutParams();
        if (groupTopMargin == Integer.MIN_VALUE) {
            groupTopMargin = groupLayoutParams.topMargin;
        }
        // Only the bottom margin changes, and it is computed from the captured group top margin
        // rather than from the current bottom margin.
        groupLayoutParams.setMargins(groupLayoutParams.leftMargin, groupLayoutParams.topMargin,
                groupLayoutParams.rightMargin, groupTopMargin - offset / 2);

        LinearLayout.LayoutParams unitLayoutParams = (LinearLayout.LayoutParams) unitView.getLayoutParams();
        if (unitTopMargin == Integer.MIN_VALUE) {
            unitTopMargin = unitLayoutParams.topMargin;
        }
        unitLayoutParams.setMargins(unitLayoutParams.leftMargin, unitTopMargin + offset,
                unitLayoutParams.rightMargin, unitLayoutParams.bottomMargin);
        // setLayoutParams is skipped when ActivityLaunchUtil.isViewInLayout reports true. The
        // params objects were already edited in place above in either case.
        if (!ActivityLaunchUtil.isViewInLayout(this)) {
            this.groupView.setLayoutParams(groupLayoutParams);
            this.unitView.setLayoutParams(unitLayoutParams);
        }
    }

    @Override
    public boolean bindItem(ISportItem sportItem) {
        // The label is rebuilt only when the base bind reports success, but the value text is
        // always refreshed from this.sportItem, the field held by the base class.
        boolean bindResult = super.bindItem(sportItem);
        if (bindResult) {
            updateUnitText(sportItem);
        }
        this.valueView.setText(this.sportItem.getValue());
        return bindResult;
    }

    private void updateUnitText(ISportItem sportItem) {
        if (this.unitView != null) {
            this.unitView.setText(buildUnitText(sportItem));
        }
    }

    @Nullable
    protected String buildUnitText(@Nullable ISportItem sportItem) {
        String unitText = null;
        if (sportItem != null) {
            // The result is the label text, then the unit in parentheses when unitRes is non-zero:
            // label L with unit U gives L(U). A null item gives null.
            TagDescriptor tagDescriptor = getTagDescriptor(sportItem.getType());
            StringBuilder unitTextBuilder = new StringBuilder(getContext().getString(tagDescriptor.textRes));
            if (tagDescriptor.unitRes != 0) {
                unitTextBuilder.append("(")
                        .append(getContext().getString(tagDescriptor.unitRes))
                        .append(")");
            }
            // Only type 26 gets a middle dot and the estimate string appended, giving
            // L(U)·estimate.
            if (sportItem.getType() == 26) {
                unitTextBuilder.append("·")
                        .append(getContext().getString(R.string.sport_tag_estimate));
            }
            unitText = unitTextBuilder.toString();
        }
        return unitText;
    }

    @Override
    protected void applyAnimateFactor(float factor) {
        // Linear interpolation between the two sizes. With minTextSize 24, textSize 48 and factor
        // 0.5, the size becomes 24 + 24 * 0.5 = 36px. Factor 0 gives the minimum and 1 the full
        // size, and textSize itself is left unchanged.
        float newSize = minTextSize + (textSize - minTextSize) * factor;
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        adjustMargins(newSize);
    }

    @Override
    public void setEditState(boolean isEditMode, boolean isSelected) {
        // The edit background appears only when the view is both in edit mode and selected; any
        // other combination clears it.
        if (!isEditMode || !isSelected) {
            setBackground(null);
        } else {
            setBackground(DashboardDrawables.getDrawable("dashboard_sport_item_edit_bg"));
        }
    }

    @Override
    public void setTheme(DashboardStyle theme) {
        super.setTheme(theme);
        int fontColor = ResourcesCompat.getColor(getResources(), R.color.grey_333333, getContext().getTheme());
        int unitFontColor = ResourcesCompat.getColor(getResources(), R.color.md_grey_400, getContext().getTheme());
        // Without a theme both colours keep the resource defaults. With a theme, the value colour
        // falls back to its default, but the unit colour is taken straight from the theme.
        if (theme != null) {
            fontColor = theme.getColorOrDefault("sport_font_color", fontColor);
            unitFontColor = theme.getColor("sport_font_unit_color");
        }
        this.valueView.setTextColor(fontColor);
        this.unitView.setTextColor(unitFontColor);
    }

    public void setTextSize(int newSize) {
        // The float field is compared with the int argument, so setting the current size again
        // does nothing.
        if (this.textSize == newSize) {
            return;
        }
        this.textSize = newSize;
        // Integer division halves the size for an unset minimum, so 45 gives 22.
        if (this.minTextSize <= 0) {
            this.minTextSize = newSize / 2;
        }
        this.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        adjustMargins(newSize);
        if (!ActivityLaunchUtil.isViewInLayout(this)) {
            requestLayout();
        }
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Other notifications are ignored; a refresh needs the view shown and the data null or a
        // DisplayPoint.
        if (isShown()) {
            if (data == null || data instanceof DisplayPoint) {
                this.valueView.setText(sportItem.getValue());
            }
        }
    }

    /**
     * The Parcel constructor reads the two floats and then the two ints, the same order in which
     * writeToParcel writes them.
     */
    private static class SavedState extends View.BaseSavedState {
        private float textSize = 0;
        private float minTextSize = 0;
        private int unitTopMargin;
        private int groupTopMargin;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return readState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return newStateArray(size);
                    }

                    public SavedState readState(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newStateArray(int size) {
                        return new SavedState[size];
                    }
                };

        private SavedState(Parcel in) {
            super(in);
            this.textSize = in.readFloat();
            this.minTextSize = in.readFloat();
            unitTopMargin = in.readInt();
            groupTopMargin = in.readInt();
        }

        private SavedState(Parcelable source, float textSize, float minTextSize, int unitTopMargin, int groupTopMargin) {
            super(source);
            this.textSize = textSize;
            this.minTextSize = minTextSize;
            this.unitTopMargin = unitTopMargin;
            this.groupTopMargin = groupTopMargin;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.textSize);
            out.writeFloat(this.minTextSize);
            out.writeInt(unitTopMargin);
            out.writeInt(groupTopMargin);
        }
    }
}
