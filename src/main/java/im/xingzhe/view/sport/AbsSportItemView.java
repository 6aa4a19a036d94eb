/*
 * Base FrameLayout for one dashboard tile that shows an ISportItem and refreshes itself as a
 * java.util.Observer of that item. bindItem registers the view as an observer of the new item and
 * unbindItem removes it, so at most one item is observed at a time. Subclasses find their child
 * views in bindViews, redraw in update, and implement the animation and edit-state hooks. The item
 * height is kept here and written into the layout params. The layout weight and original rect
 * survive a configuration change through SavedState. getTagDescriptor turns a numeric tag into the
 * string, unit and icon resource ids used to label a value.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.xingzhe.R;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.theme.DashboardStyle;
import im.xingzhe.view.theme.ThemeAware;

import java.util.Observer;

public abstract class AbsSportItemView extends FrameLayout implements ThemeAware, Observer {
    public static final int MAX_ITEM_COUNT = 6;

    protected ISportItem sportItem;
    protected DashboardStyle theme;
    /**
     * Either a pixel height or a LayoutParams constant such as MATCH_PARENT. It is kept here so
     * applyItemHeight can push it again later.
     */
    private int itemHeight;
    protected int layoutWeight;
    /**
     * Null until setupOriginalRect is first called, and the same Rect object is reused after that.
     */
    private Rect originalRect;

    public AbsSportItemView(Context context) {
        super(context);
    }

    public AbsSportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsSportItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only layoutWeight and originalRect are saved with the superclass state. itemHeight and
        // the bound item are lost on recreation and must be set again.
        return new SavedState(super.onSaveInstanceState(), layoutWeight, originalRect);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the parcel came from onSaveInstanceState above. The superclass has to
        // get its own nested state back before the fields are restored.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.layoutWeight = savedState.layoutWeight;
        this.originalRect = savedState.originalRect;
    }

    /**
     * The height is written into the current params object without calling setLayoutParams, so no
     * new layout is requested here. The view must already have layout params, or getLayoutParams
     * returns null.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = itemHeight;
    }

    /**
     * Returns true only when item is non-null and not equal to the current one. Passing null, or
     * an item equal to the bound one, leaves the existing binding and registration untouched and
     * returns false. The old item is unbound first so this view never stays registered on two
     * items.
     */
    public boolean bindItem(ISportItem item) {
        if (item != null && !item.equals(sportItem)) {
            unbindItem();
            sportItem = item;
            sportItem.addObserver(this);

            return true;
        }

        return false;
    }

    public abstract void bindViews();

    /**
     * With nothing bound this does nothing, so it may be called before any bindItem.
     */
    public void unbindItem() {
        if (sportItem != null) {
            sportItem.deleteObserver(this);
            sportItem = null;
        }
    }

    /**
     * True only when the stored height is exactly MATCH_PARENT, not when a pixel height happens to
     * fill the parent.
     */
    public boolean isFullHeight() {
        return itemHeight == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void applyItemHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = itemHeight;
        // The height is always written into the shared params object. setLayoutParams, which also
        // requests a layout, is skipped whenever ActivityLaunchUtil.isViewInLayout reports true
        // for this view.
        if (!ActivityLaunchUtil.isViewInLayout(this)) {
            setLayoutParams(lp);
        }
    }

    @Override
    public void setTheme(DashboardStyle theme) {
        this.theme = theme;
    }

    /**
     * Receives a factor already clamped to the range 0 to 1 by setAnimateFactor.
     */
    protected abstract void applyAnimateFactor(float factor);

    public abstract void setEditState(boolean editState, boolean withAnimate);

    /**
     * Each known tag sets the text resource, and some also set a unit or an icon. Any id left
     * unset stays 0. For example, tag 18 gives icon sport_dashboard_cadence, text
     * sport_tag_cadence and unit 0, while tag 0 gives text sport_tag_distance, unit unit_km and
     * icon 0.
     */
    protected static TagDescriptor getTagDescriptor(int tag) {
        int icon = 0;
        int tagRes = 0;
        int unit = 0;
        switch (tag) {
            case 0:
                tagRes = R.string.sport_tag_distance;
                unit = R.string.unit_km;
                break;
            case 1:
                tagRes = R.string.sport_tag_speed;
                unit = R.string.unit_km_h;
                break;
            case 2:
                tagRes = R.string.sport_tag_avg_speed;
                unit = R.string.unit_km_h;
                break;
            case 3:
                tagRes = R.string.sport_tag_max_speed;
                unit = R.string.unit_km_h;
                break;
            case 4:
                tagRes = R.string.sport_tag_avg_speed_total_time;
                break;
            case 5:
                tagRes = R.string.sport_tag_duration;
                break;
            case 6:
                tagRes = R.string.sport_tag_duration_total;
                break;
            case 7:
                tagRes = R.string.sport_tag_pause_time;
                break;
            case 8:
                tagRes = R.string.sport_tag_pace;
                unit = R.string.unit_min_km;
                break;
            case 9:
                tagRes = R.string.sport_tag_avg_pace;
                unit = R.string.unit_min_km;
                break;
            case 10:
                tagRes = R.string.sport_tag_max_pace;
                unit = R.string.unit_min_km;
                break;
            case 11:
                tagRes = R.string.sport_tag_altitude;
                unit = R.string.unit_m;
                break;
            case 12:
                tagRes = R.string.sport_tag_gradient;
                unit = R.string.unit_percent;
                break;
            case 13:
                tagRes = R.string.sport_tag_elevation_gain;
                unit = R.string.unit_m;
                break;
            // Tag 44 is listed out of numeric order, but switch labels can appear in any order, so
            // tags 13, 44 and 14 each map independently.
            case 44:
                tagRes = R.string.sport_tag_elevation_lost;
                unit = R.string.unit_m;
                break;
            case 14:
                tagRes = R.string.sport_tag_avg_elevation_gain;
                unit = R.string.unit_m;
                break;
            case 15:
                tagRes = R.string.sport_tag_avg_elevation_lost;
                unit = R.string.unit_m;
                break;
            case 16:
                tagRes = R.string.sport_tag_max_elevation_gain;
                unit = R.string.unit_m;
                break;
            case 17:
                tagRes = R.string.sport_tag_max_elevation_lost;
                unit = R.string.unit_m;
                break;
            case 18:
                tagRes = R.string.sport_tag_cadence;
                icon = R.drawable.sport_dashboard_cadence;
                break;
            case 19:
                tagRes = R.string.sport_tag_avg_cadence;
                break;
            case 20:
                tagRes = R.string.sport_tag_max_cadence;
                break;
            case 21:
                tagRes = R.string.sport_tag_heartrate;
                break;
            case 22:
                tagRes = R.string.sport_tag_avg_hr;
                break;
            case 23:
                tagRes = R.string.sport_tag_max_hr;
                break;
            case 24:
                tagRes = R.string.sport_tag_max_hr_percentage;
                break;
            case 25:
                tagRes = R.string.sport_tag_lthr;
                break;
            case 26:
                tagRes = R.string.sport_tag_power;
                unit = R.string.unit_power;
                break;
            case 27:
                tagRes = R.string.sport_tag_avg_power;
                unit = R.string.unit_power;
                break;
            case 28:
                tagRes = R.string.sport_tag_max_power;
                unit = R.string.unit_power;
                break;
            case 29:
                tagRes = R.string.sport_tag_power_3_seconds;
                unit = R.string.unit_power;
                break;
            case 30:
                tagRes = R.string.sport_tag_power_10_seconds;
                unit = R.string.unit_power;
                break;
            case 31:
                tagRes = R.string.sport_tag_power_30_seconds;
                unit = R.string.unit_power;
                break;
            case 32:
                tagRes = R.string.sport_tag_ftp_percentage;
                break;
            case 33:
                tagRes = R.string.sport_tag_np;
                break;
            case 34:
                tagRes = R.string.sport_tag_tss;
                break;
            case 35:
                tagRes = R.string.sport_tag_current_temperature;
                unit = R.string.unit_hots;
                break;
            case 36:
                tagRes = R.string.sport_tag_mav_temperature;
                unit = R.string.unit_hots;
                break;
            case 37:
                tagRes = R.string.sport_tag_min_temperature;
                unit = R.string.unit_hots;
                break;
            case 38:
                tagRes = R.string.sport_tag_calorie;
                unit = R.string.unit_kcal;
                break;
            case 39:
                tagRes = R.string.sport_tag_step;
                icon = R.drawable.sport_dashboard_power;
                break;
            case 40:
                tagRes = R.string.sport_tag_current_direction;
                break;
            case 41:
                tagRes = R.string.sport_tag_current_azimuth;
                break;
            case 42:
                tagRes = R.string.sport_tag_max_altitude;
                unit = R.string.unit_m;
                break;
            case 43:
                tagRes = R.string.sport_tag_min_altitude;
                unit = R.string.unit_m;
                break;
            // Any tag without a case, for example 45 or -1, yields a descriptor whose three ids
            // are all 0.
            default:
                // do nothing
                break;
        }

        return new TagDescriptor(icon, tagRes, unit);
    }

    /**
     * Plain holder of three resource ids, where 0 means that resource is absent for the tag.
     */
    static class TagDescriptor {
        int iconRes = 0;
        int textRes = 0;
        int unitRes = 0;
        TagDescriptor(int icon, int textRes, int unitRes) {
            this.iconRes = icon;
            this.textRes = textRes;
            this.unitRes = unitRes;
        }
    }

    /**
     * Once created, the Rect is updated in place, so a reference obtained earlier from
     * getOriginalRect sees the new bounds.
     */
    public void setupOriginalRect(int left, int top, int right, int bottom) {
        if (originalRect == null) {
            originalRect = new Rect(left, top, right, bottom);
        } else {
            originalRect.set(left, top, right, bottom);
        }
    }

    /**
     * Returns the live Rect rather than a copy. It is null if setupOriginalRect was never called
     * and nothing was restored.
     */
    public Rect getOriginalRect() {
        return originalRect;
    }

    public int getLayoutWeight() {
        return layoutWeight;
    }

    public void setLayoutWeight(int layoutWeight) {
        this.layoutWeight = layoutWeight;
    }

    /**
     * Clamps the factor to 0 through 1 before handing it to the subclass. For example, -0.3
     * becomes 0, 1.4 becomes 1, and 0.5 passes through unchanged.
     */
    public void setAnimateFactor(float factor) {
        if (factor < 0) {
            factor = 0;
        }

        applyAnimateFactor(factor > 1 ? 1 : factor);
    }

    /**
     * Parcelable state holder carrying layoutWeight and originalRect next to the FrameLayout
     * state.
     */
    private static class SavedState extends BaseSavedState {
        private int layoutWeight;
        private Rect originalRect;


        /**
         * Reads must follow the write order in writeToParcel: superclass state, then the int, then
         * the Rect.
         */
        private SavedState(Parcel in) {
            super(in);
            layoutWeight = in.readInt();
            originalRect = in.readParcelable(Rect.class.getClassLoader());

        }

        private SavedState(Parcelable superState, int layoutWeight, Rect originalRect) {
            super(superState);
            this.layoutWeight = layoutWeight;
            this.originalRect = originalRect;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(layoutWeight);
            // A null originalRect is written as a null parcelable, and the constructor above reads
            // it back as null.
            dest.writeParcelable(originalRect, flags);
        }

        /**
         * Required by the Parcelable contract so the framework can rebuild SavedState from a
         * parcel during restore.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
