/*
 * Drives the discovery feed RecyclerView by sending each item to the first delegate in a fixed
 * list that accepts it. The delegate's index in that list serves as the view type, so creating a
 * holder and binding it both resolve to the same delegate. The item count and the items themselves
 * are read on demand from the feed view, which is held weakly.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.mvp.presetner.compare.DiscoveryFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The insertion order is the view-type numbering and the match priority. Reordering this list
     * changes which delegate wins when several accept the same item.
     */
    private final List<FeedViewType> delegates = new ArrayList<>();
    /**
     * The adapter does not keep the view alive. Once the view is collected, the feed reports zero
     * items and null for every position.
     */
    private final WeakReference<DiscoveryFeedView> presenterRef;

    public FeedAdapter(DiscoveryFeedView view) {
        presenterRef = new WeakReference<>(view);

        delegates.add(new ActivityFeedAdapter());
        delegates.add(new ClubFeedAdapter());
        delegates.add(new CompetitionFeedAdapter());
        delegates.add(new NewsDelegate());
        delegates.add(new RouteDelegate());
        delegates.add(new RouteSetDelegate());
        delegates.add(new TopicDelegate());
        delegates.add(new DiscoveryFeedAdapter());
        delegates.add(new SpacerDelegate());
        delegates.add(new AdvertisementFeedAdapter());
        delegates.add(new CouponDelegate());
        delegates.add(new PanelDelegate());
        delegates.add(new ThirdPartyAdDelegate());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type of -1 comes from an item that no delegate accepted.
        if (viewType < 0) {
            // No delegate accepts the item; use an empty holder that stays unbound.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return delegates.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);
        // This uses the same first-match search as getItemViewType. The delegate that binds is
        // therefore the one that created the holder, as long as the item at this position has not
        // changed in between.
        FeedViewType delegate = findDelegate(object);
        if (delegate != null) {
            delegate.bindViewHolder(holder, object);
        }
    }

    @Override
    public int getItemCount() {
        DiscoveryFeedView view = presenterRef != null ? presenterRef.get() : null;
        return view != null ? view.getFeedCount() : 0;
    }

    public Object getItem(int position) {
        final DiscoveryFeedView view = presenterRef != null ? presenterRef.get() : null;
        // Out-of-range or negative positions give null instead of throwing.
        if (position >= 0 && view != null && position < view.getFeedCount()) {
            return view.getFeedItem(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return indexOfType(getItem(position));
    }

    /**
     * Returns the index of the first accepting delegate, or -1. For example, an item accepted only
     * by ThirdPartyAdDelegate gives 12, because that delegate is the thirteenth entry.
     */
    private int indexOfType(Object object) {
        int index = 0;
        for (FeedViewType delegate : delegates) {
            if (delegate.accepts(object)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private FeedViewType findDelegate(Object object) {
        for (FeedViewType delegate : delegates) {
            if (delegate.accepts(object)) {
                return delegate;
            }
        }
        return null;
    }
}
