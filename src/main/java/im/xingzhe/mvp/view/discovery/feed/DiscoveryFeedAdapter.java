/*
 * Feed adapter built on BaseFeedAdapter: inflateHolder creates every holder through
 * createItemViewHolder, and the untyped bindItem casts each holder and datum before passing them
 * to the typed overload. getItemType reports 1 to the base class.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

/**
 * 发现页Feed流的Adapter
 */
class DiscoveryFeedAdapter extends BaseFeedAdapter {

    /**
     * Wraps a new blank View built from the parent's context; the inflater is not used.
     */
    protected ItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(new View(parent.getContext()));
    }

    protected void bindItem(ItemViewHolder holder, DiscoveryFeedItem item) {

    }

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createItemViewHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object data) {
        // A holder of another class, or data that is not a DiscoveryFeedItem, throws
        // ClassCastException here.
        bindItem((ItemViewHolder) holder, (DiscoveryFeedItem) data);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    int getItemType() {
        return 1;
    }
}
