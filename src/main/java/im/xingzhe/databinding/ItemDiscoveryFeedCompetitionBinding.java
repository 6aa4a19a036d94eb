/*
 * Binds a discovery-feed competition item, made of a thumbnail and an included title binding, from
 * a Competition. setCompetition stores the item and sets a dirty bit. executeBindings shows the
 * thumbnail only when the picture URL is non-empty, passes the competition title to the included
 * binding as its subtitle, and sets the fixed section title on a full rebind. The included binding
 * is invalidated, checked for pending work and given the lifecycle owner along with this one, and
 * its own bindings run at the end of each pass.
 */
package im.xingzhe.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.xingzhe.R;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem.Competition;

public class ItemDiscoveryFeedCompetitionBinding extends ViewDataBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = new IncludedLayouts(3);

    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    static {
        // The root at index 0 includes the title layout, whose binding is stored at index 2 of the
        // 3-slot bindings array; index 1 is the thumbnail.
        sIncludes.setIncludes(0, new String[]{"item_discovery_feed_title_with_type_flag"}, new int[]{2},
                new int[]{R.layout.item_discovery_feed_title_with_type_flag});
    }

    /**
     * Bit 0x1 marks a competition change and bit 0x2 a full rebind; the constructor's
     * invalidateAll replaces the -1 start value.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView thumbnail;
    @Nullable
    private final DiscoveryFeedTitleBinding titleBinding;
    @Nullable
    private Competition competition;

    public ItemDiscoveryFeedCompetitionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.thumbnail = (ImageView) bindings[1];
        this.thumbnail.setTag(null);
        this.titleBinding = (DiscoveryFeedTitleBinding) bindings[2];
        // Registers the included binding as a child so it is rebound together with this one.
        setContainedBinding(this.titleBinding);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
        }
                // The included title binding is invalidated too, so a full rebind also refreshes
                // its views.
                titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the included binding counts as pending here, even when this binding has
        // no dirty bits.
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 32 is the only variable id accepted here; any other id returns false.
        if (32 == variableId) {
            setCompetition((Competition) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCompetition(@Nullable Competition competition) {
        this.competition = competition;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Nullable
    public Competition getCompetition() {
        return competition;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included binding follows the same lifecycle.
        this.titleBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String competitionPicUrl = null;
        java.lang.String competitionTitle = null;
        Competition competition = this.competition;
        int androidxDatabindingViewDataBindingSafeUnboxCompetitionPicUrlIntegerVISIBLEIntegerGONE = 0;
        boolean androidTextTextUtilsIsEmptyCompetitionPicUrl = false;

        // Mask 0x3 runs this block on a competition change or a full rebind. A null competition
        // leaves both strings null, and TextUtils.isEmpty(null) is true, so the thumbnail is
        // hidden and the subtitle is cleared. Example: a picUrl of "" gives GONE, and any
        // non-empty URL gives VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {


            if (competition != null) {
                // read competition.picUrl
                competitionPicUrl = competition.getPicUrl();
                // read competition.title
                competitionTitle = competition.getTitle();
            }


            // read TextUtils.isEmpty(competition.picUrl)
            androidTextTextUtilsIsEmptyCompetitionPicUrl = TextUtils.isEmpty(competitionPicUrl);
            if((dirtyFlags & 0x3L) != 0) {
                if(androidTextTextUtilsIsEmptyCompetitionPicUrl) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


            // read TextUtils.isEmpty(competition.picUrl) ? View.GONE : View.VISIBLE
            androidxDatabindingViewDataBindingSafeUnboxCompetitionPicUrlIntegerVISIBLEIntegerGONE = ((androidTextTextUtilsIsEmptyCompetitionPicUrl) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.thumbnail.setVisibility(androidxDatabindingViewDataBindingSafeUnboxCompetitionPicUrlIntegerVISIBLEIntegerGONE);
            this.titleBinding.setSubtitle(competitionTitle);
        }
        if ((dirtyFlags & 0x2L) != 0) {

            // The section title is a fixed string resource, so it is set only on a full rebind,
            // not on each competition change.
            this.titleBinding.setTitle(getRoot().getResources().getString(R.string.entry_competition));
        }
        // Runs the included binding's pending work now, after its title and subtitle were set
        // above, so both appear in the same pass.
        executeBindingsOn(titleBinding);
    }

    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemDiscoveryFeedCompetitionBinding)DataBindingUtil.inflate(inflater, R.layout.item_discovery_feed_competition, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_discovery_feed_competition, null, false), bindingComponent);
    }

    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemDiscoveryFeedCompetitionBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise bind throws instead of mapping views
        // from a different layout.
        if (!"layout/item_discovery_feed_competition_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemDiscoveryFeedCompetitionBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so this always reports no change.
        return false;
    }
    /* flag mapping
        flag 0 (0x1L): competition
        flag 1 (0x2L): null
        flag 2 (0x4L): TextUtils.isEmpty(competition.picUrl) ? View.GONE : View.VISIBLE
        flag 3 (0x8L): TextUtils.isEmpty(competition.picUrl) ? View.GONE : View.VISIBLE
    flag mapping end*/
}
