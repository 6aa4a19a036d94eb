/*
 * Renders discovery feed items of type 4 as advertisement cards. Binding sets the Advertisement on
 * the data binding and loads its picture through the shared loadFeedImage. A tap hands the
 * Advertisement to IntentJumper.openBanner. There is no onTagClicked override, so a tag tap only
 * runs the base class call to FeedActions.openFeedTag.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.databinding.DiscoveryFeedAdvertisementBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

class AdvertisementFeedAdapter extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createAdvertisementHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindAdvertisement(((AdvertisementViewHolder) holder), (DiscoveryFeedItem) item);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object item) {
        openChat((AdvertisementViewHolder) holder, (DiscoveryFeedItem) item);
    }

    @Override
    int getItemType() {
        // Type 4 also picks the advertisement branch of loadFeedImage, which uses the news
        // thumbnail suffix with bordered rounded corners.
        return 4;
    }

    protected void bindAdvertisement(final AdvertisementViewHolder holder, DiscoveryFeedItem item) {

        // The cast assumes accepts() only routed type 4 items here, whose content is an
        // Advertisement.
        final DiscoveryFeedItem.Advertisement advertisement = (DiscoveryFeedItem.Advertisement) item.getItem();
        holder.binding.setAdvertisement(advertisement);
        // bind background
        loadFeedImage(getItemType(), advertisement.getPicUrl(), holder.binding.image);
    }

    protected AdvertisementViewHolder createAdvertisementHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_discovery_feed_advertisement, parent, false);
        return new AdvertisementViewHolder(root);
    }

    /**
     * The whole advertisement is passed to IntentJumper, which chooses the destination; this
     * adapter builds no intent or extras of its own.
     */
    void openChat(AdvertisementViewHolder viewHolder, DiscoveryFeedItem item) {
        DiscoveryFeedItem.Advertisement advertisement = (DiscoveryFeedItem.Advertisement) item.getItem();
        IntentJumper.openBanner(viewHolder.itemView.getContext(), advertisement);
    }


    /**
     * Binds the inflated view once and keeps the binding for every later rebind of this holder.
     */
    static class AdvertisementViewHolder extends RecyclerView.ViewHolder {

        DiscoveryFeedAdvertisementBinding binding;

        AdvertisementViewHolder(View itemView) {
            super(itemView);
            binding = (DiscoveryFeedAdvertisementBinding) DataBindingUtil.bind(itemView);
        }
    }

}
