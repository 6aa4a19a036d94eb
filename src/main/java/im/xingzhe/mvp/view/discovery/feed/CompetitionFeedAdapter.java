/*
 * Renders discovery feed items of type 6 as competition cards. Binding sets the Competition on the
 * data binding and loads its thumbnail through loadFeedImage. A tap on the card opens the
 * competition's own url in WebActivity. A tag tap first runs the base FeedActions.openFeedTag and
 * then opens a fixed competition list page in CompetitionWebActivity. Both screens receive the
 * same entry title string.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import im.xingzhe.R;
import im.xingzhe.activity.CompetitionWebActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.databinding.ItemDiscoveryFeedCompetitionBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

class CompetitionFeedAdapter extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createCompetitionHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindCompetition(((CompetitionViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object item) {
        openCompetitionUrl(((CompetitionViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object item) {
        openCompetitionList(((CompetitionViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    int getItemType() {
        // Type 6 selects the competition branch of loadFeedImage, whose suffix is an
        // image-processing query string rather than a named style.
        return 6;
    }

    protected void bindCompetition(CompetitionViewHolder holder, DiscoveryFeedItem item) {

        // The cast assumes the content of a type 6 item is a DiscoveryFeedItem.Competition; the
        // thumbnail view receives the image.
        DiscoveryFeedItem.Competition competition = (DiscoveryFeedItem.Competition)item.getItem();
        holder.binding.setCompetition(competition);
        // bind background
        loadFeedImage(getItemType(), competition.getPicUrl(), holder.binding.thumbnail);
    }

    protected CompetitionViewHolder createCompetitionHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_discovery_feed_competition, parent, false);
        return new CompetitionViewHolder(root);
    }

    /**
     * The page address and title are constants, so every competition's tag leads to the same list
     * regardless of the tapped item.
     */
    void openCompetitionList(CompetitionViewHolder viewHolder, DiscoveryFeedItem feedItem) {
        Context context = viewHolder.itemView.getContext();
        Intent intent = new Intent(context, CompetitionWebActivity.class);
        intent.putExtra("web_url", "http://www.ridingapp.example/competitions/#/");
        intent.putExtra("title", context.getString(R.string.entry_competition));
        context.startActivity(intent);
    }

    /**
     * Unlike the list, this uses the plain WebActivity and passes the url stored on the tapped
     * competition.
     */
    void openCompetitionUrl(CompetitionViewHolder viewHolder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.Competition item = (DiscoveryFeedItem.Competition)feedItem.getItem();
        Context context = viewHolder.itemView.getContext();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_url", item.getUrl());
        intent.putExtra("title", context.getString(R.string.entry_competition));
        context.startActivity(intent);
    }

    static class CompetitionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout avatarsLayout;
        ItemDiscoveryFeedCompetitionBinding binding;

        public CompetitionViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null if the competition layout has no view with this id.
            avatarsLayout = (LinearLayout) itemView.findViewById(R.id.avatars);
            binding = (ItemDiscoveryFeedCompetitionBinding) DataBindingUtil.bind(itemView);
        }
    }

}
