/*
 * Renders discovery feed items of type 7 as club cards and routes their taps. Binding sets the
 * Club and User on the data binding, shows the user's medals, loads the club picture and installs
 * a header handler that opens a user profile. Item and tag taps both check login first. When
 * logged in, an item tap opens a club page chosen by status and a tag tap opens a fixed club
 * ranking screen. Casts assume the item's content is a DiscoveryFeedItem.Club.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.ClubRankListDetailActivity;
import im.xingzhe.databinding.DiscoveryFeedClubBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.UserImageHelper;

class ClubFeedAdapter extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createClubHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindClub(((ClubViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object item) {
        openClubDetail(((ClubViewHolder) holder), ((DiscoveryFeedItem) item));
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object item) {
        openClubRank(((ClubViewHolder) holder), ((DiscoveryFeedItem) item));
    }

    @Override
    int getItemType() {
        // Type 7 selects the club branch of loadFeedImage, which has the club suffix and the
        // generic placeholder.
        return 7;
    }

    protected void bindClub(ClubViewHolder holder, DiscoveryFeedItem item) {

        // Club content and user are both read from the same feed item; club is dereferenced for
        // its picture url below, so it must not be null.
        DiscoveryFeedItem.Club club = (DiscoveryFeedItem.Club) item.getItem();
        DiscoveryFeedItem.User user = item.getUser();

        holder.binding.setClub(club);
        holder.binding.setUser(user);
        // bind medal
        bindMedals(holder, user);
        // image
        loadFeedImage(getItemType(), club.getPicUrl(), holder.binding.image);
        // Replaced on every bind, so a recycled holder opens the profile for the user id it is
        // called with rather than a stale listener's.
        holder.binding.setFeedHeader(new DiscoveryActionListener() {
            @Override
            public void onFeedAction(Context context, long userId) {
                UserImageHelper.getInstance().openUserProfile(context, userId);
            }
        });
    }

    protected ClubViewHolder createClubHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_discovery_feed_club, parent, false);
        return new ClubViewHolder(root);
    }

    /**
     * A logged-out user is sent to login and no screen starts. Otherwise the rank screen gets the
     * fixed extras rank_type 3 and area_id 0, independent of the tapped item.
     */
    void openClubRank(ClubViewHolder viewHolder, DiscoveryFeedItem item) {
        Context context = viewHolder.itemView.getContext();

        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
        } else {
            Intent intent = new Intent(context, ClubRankListDetailActivity.class);
            intent.putExtra("rank_type", 3);
            intent.putExtra("area_id", 0);
            context.startActivity(intent);
        }
    }

    void openClubDetail(ClubViewHolder viewHolder, DiscoveryFeedItem item) {
        final DiscoveryFeedItem.Club club = (DiscoveryFeedItem.Club) item.getItem();
        Context context = viewHolder.itemView.getContext();

        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
        } else {
            // Status 1 routes to the simple club page and every other status to the full detail
            // page, both keyed by the club id.
            if (club.getStatus() == 1) {
                ClubNavigator.openClubSimple(context, club.getId());
            } else {
                ClubNavigator.openClubDetail(context, club.getId());
            }
        }
    }

    /**
     * Holds only the data binding, created once when the holder is inflated.
     */
    static class ClubViewHolder extends RecyclerView.ViewHolder {

        DiscoveryFeedClubBinding binding;

        public ClubViewHolder(View itemView) {
            super(itemView);
            binding = (DiscoveryFeedClubBinding) DataBindingUtil.bind(itemView);
        }
    }
}
