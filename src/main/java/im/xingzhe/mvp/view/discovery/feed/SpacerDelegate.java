/*
 * Supplies a spacer row for the feed. The holder wraps a plain View built in code, and binding
 * does nothing because the spacer shows no item data.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

class SpacerDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createSpacerHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindSpacer((SpacerViewHolder) holder, (DiscoveryFeedItem) object);
    }

    /**
     * Intentionally empty: a spacer has no content to bind.
     */
    protected void bindSpacer(SpacerViewHolder holder, DiscoveryFeedItem feedItem) {}

    protected SpacerViewHolder createSpacerHolder(LayoutInflater inflater, ViewGroup parent) {
        // No layout resource is inflated; the view is a bare View made from the parent's context.
        return new SpacerViewHolder(new View(parent.getContext()));
    }

    @Override
    int getItemType() {
        return 5;
    }

    static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
