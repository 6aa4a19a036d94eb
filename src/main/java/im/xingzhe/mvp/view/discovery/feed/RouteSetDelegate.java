/*
 * Binds a route-set feed card and opens screens from it. Binding sets the route set on the data
 * binding and loads its picture with this delegate's item type. A click on the item opens the
 * recommendation detail for the set's id, and a click on the tag opens the Lushu home screen.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.activity.RecommendationLushuDetailActivity;
import im.xingzhe.databinding.DiscoveryFeedRouteSetBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.view.activity.LushuActivity;

class RouteSetDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createRouteSetHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindRouteSet((RouteSetViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object object) {
        openRouteSetDetail((RouteSetViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object object) {
        openLushuHome((RouteSetViewHolder) holder, (DiscoveryFeedItem) object);
    }

    /**
     * The route set object comes from the feed item and must be a DiscoveryFeedItem.RouteSet, or
     * the cast throws.
     */
    protected void bindRouteSet(RouteSetViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.RouteSet routeSet = (DiscoveryFeedItem.RouteSet) feedItem.getItem();
        holder.binding.setRouteSet(routeSet);
        loadFeedImage(getItemType(), routeSet.getPicUrl(), holder.binding.image);
    }

    protected RouteSetViewHolder createRouteSetHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discovery_feed_route_set, parent, false);
        return new RouteSetViewHolder(view);
    }

    /**
     * The home screen opens without extras; the feed item is not read.
     */
    void openLushuHome(RouteSetViewHolder holder, DiscoveryFeedItem feedItem) {
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, LushuActivity.class);
        context.startActivity(intent);
    }

    void openRouteSetDetail(RouteSetViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.RouteSet routeSet = (DiscoveryFeedItem.RouteSet) feedItem.getItem();

        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, RecommendationLushuDetailActivity.class);
        // Only the set's id is passed; the detail screen has nothing else from the feed.
        intent.putExtra("extra_lushu_collection_id", routeSet.getId());
        context.startActivity(intent);
    }

    @Override
    int getItemType() {
        return 10;
    }

    static class RouteSetViewHolder extends RecyclerView.ViewHolder {
        DiscoveryFeedRouteSetBinding binding;
        public RouteSetViewHolder(View itemView) {
            super(itemView);
            // The binding cast requires the route-set layout to be a data-binding layout.
            binding = (DiscoveryFeedRouteSetBinding) DataBindingUtil.bind(itemView);
        }
    }

}
