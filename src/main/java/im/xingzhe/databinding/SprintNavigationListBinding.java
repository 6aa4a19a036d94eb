/*
 * Holds direct references to the views of a route card: a card root, a sport icon, title, number,
 * distance and elevation texts, a map container with a map image, and a 3D label. It binds no data
 * to them. The static id table lets mapBindings find ten of the views by their ids, while the card
 * itself is found at slot 0. Callers set content on the public fields themselves. Dirty bits
 * exist, but executeBindings only clears them, so a rebind changes no view.
 */
package im.xingzhe.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class SprintNavigationListBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put maps a view id to the slot in the bindings array that the constructor reads;
        // slot 0 is left for the root card.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lushu_sport, 1);
        sViewsWithIds.put(R.id.lushu_title, 2);
        sViewsWithIds.put(R.id.lushu_number, 3);
        sViewsWithIds.put(R.id.route_distance, 4);
        sViewsWithIds.put(R.id.lushu_info_elevation_gain, 5);
        sViewsWithIds.put(R.id.lushu_info_slop, 6);
        sViewsWithIds.put(R.id.lushu_info_altitude_d, 7);
        sViewsWithIds.put(R.id.mapLayout, 8);
        sViewsWithIds.put(R.id.mapView, 9);
        sViewsWithIds.put(R.id.lushu_3d, 10);
    }
    // views
    @NonNull
    public final CardView cardView;

    @NonNull
    public final TextView threeDText;

    @NonNull
    public final TextView altitudeText;

    @NonNull
    public final TextView elevationText;

    @NonNull
    public final TextView slopText;

    @NonNull
    public final TextView numberText;

    @NonNull
    public final ImageView sportIcon;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RelativeLayout mapLayout;

    @NonNull
    public final ImageView mapView;

    @NonNull
    public final TextView distanceText;

    private long mDirtyFlags = -1L;

    public SprintNavigationListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable slots, since this binding observes no objects.
        super(bindingComponent, root, 0);
        // 11 slots cover the card at 0 plus the ten id-mapped views at 1 to 10. The slot numbers
        // must match the table above, or the casts below fail.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.cardView = (CardView) bindings[0];
        this.cardView.setTag(null);
        // Only the card at slot 0 has its tag cleared; none of the id-mapped views below gets a
        // setTag(null) call.
        this.threeDText = (TextView) bindings[10];
        this.altitudeText = (TextView) bindings[7];
        this.elevationText = (TextView) bindings[5];
        this.slopText = (TextView) bindings[6];
        this.numberText = (TextView) bindings[3];
        this.sportIcon = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.mapLayout = (RelativeLayout) bindings[8];
        this.mapView = (ImageView) bindings[9];
        this.distanceText = (TextView) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x1 is the only dirty bit this binding uses. It keeps hasPendingBindings
                // true until executeBindings runs.
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {

            // Nothing is stored here, and every id is reported as accepted.
            return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
            // No objects are observed, so no property change can mark this binding dirty.
            return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Clearing the bits is the whole pass. There is nothing to write to the views, and
            // hasPendingBindings returns false afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static SprintNavigationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintNavigationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (SprintNavigationListBinding)android.databinding.DataBindingUtil.inflate(inflater, im.xingzhe.R.layout.item_sprint_navigation_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static SprintNavigationListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintNavigationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflated without a parent, so bind receives the bare root and checks its layout tag.
        return bind(inflater.inflate(im.xingzhe.R.layout.item_sprint_navigation_list, null, false), bindingComponent);
    }
    @NonNull
    public static SprintNavigationListBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SprintNavigationListBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A root without this layout's tag throws RuntimeException, so a view from another layout
        // is never bound here.
        if (!"layout/item_sprint_navigation_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SprintNavigationListBinding(bindingComponent, view);
    }
}
