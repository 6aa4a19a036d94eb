/*
 * Binds a route feed card and handles its clicks. The route and its author go to the data binding,
 * medals are bound for the author, and two images are loaded: the route picture goes through the
 * shared feed image loader and the slope thumbnail goes straight through Glide. A click on the
 * item opens the route info screen with the route and trace ids, and a click on the tag opens the
 * nearby Lushu list.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import im.xingzhe.R;
import im.xingzhe.activity.LushuListActivity;
import im.xingzhe.databinding.DiscoveryFeedRouteBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.util.UserImageHelper;

class RouteDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createRouteHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindRoute((RouteViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object object) {
        openRouteDetail((RouteViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object object) {
        openLushuList((RouteViewHolder) holder, (DiscoveryFeedItem) object);
    }

    /**
     * The route and the user are set on the binding before the medals and images, and they come
     * from the same feed item.
     */
    protected void bindRoute(RouteViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Route route = (DiscoveryFeedItem.Route) feedItem.getItem();

        holder.binding.setRoute(route);
        holder.binding.setUser(feedItem.getUser());

        bindMedals(holder, feedItem.getUser());

        loadFeedImage(getItemType(), route.getPicUrl(), holder.binding.image);

        // This listener is what the layout calls with an account id; it opens that user's profile.
        holder.binding.setItem(new DiscoveryActionListener() {
            @Override
            public void onFeedAction(Context context, long accountId) {
                UserImageHelper.getInstance().openUserProfile(context, accountId);
            }
        });

        // The slope thumbnail bypasses loadFeedImage, so it does not get the item-type handling
        // the main picture gets.
        Glide.with(holder.itemView.getContext()).load(route.getSlopeThumbnail()).into(holder.binding.altitudeThumb);
    }

    protected RouteViewHolder createRouteHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discovery_feed_route, parent, false);
        return new RouteViewHolder(view);
    }

    /**
     * The list screen is chosen only by fragment_type 3 and a title resource; the clicked route is
     * not passed.
     */
    void openLushuList(RouteViewHolder holder, DiscoveryFeedItem feedItem) {
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, LushuListActivity.class);
        intent.putExtra("fragment_type", 3); // 路书 - 身边路书
        intent.putExtra("extra_title", context.getString(R.string.str_lushu_nearby));
        context.startActivity(intent);
    }

    void openRouteDetail(RouteViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Route route = (DiscoveryFeedItem.Route) feedItem.getItem();
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, RouteInfoActivity.class);
        // The trace id is sent along with the route's server id.
        intent.putExtra("lushu_server_id", route.getId());
        intent.putExtra("trace_id", feedItem.getTraceId());
        context.startActivity(intent);
    }

    @Override
    int getItemType() {
        return 2;
    }

    static class RouteViewHolder extends RecyclerView.ViewHolder {
        DiscoveryFeedRouteBinding binding;

        public RouteViewHolder(View itemView) {
            super(itemView);
            binding = (DiscoveryFeedRouteBinding) DataBindingUtil.bind(itemView);
        }
    }

}
