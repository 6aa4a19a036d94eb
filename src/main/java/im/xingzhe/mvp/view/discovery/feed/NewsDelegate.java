/*
 * Binds a news feed card and handles its two clicks. Binding first stores a formatted publish date
 * on the news model, then hands the model to the layout and loads its picture. A click on the item
 * opens the article page with its URL, title and id, and a click on the tag opens the news list.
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
import im.xingzhe.activity.CycleNewsActivity;
import im.xingzhe.activity.CycleNewsWebActivity;
import im.xingzhe.databinding.DiscoveryFeedNewsBinding;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.util.TimeFormatter;

class NewsDelegate extends BaseFeedAdapter {

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createNewsHolder(inflater, parent);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object object) {
        bindNews((NewsViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onItemClicked(RecyclerView.ViewHolder holder, Object object) {
        openNewsWeb((NewsViewHolder) holder, (DiscoveryFeedItem) object);
    }

    @Override
    void onTagClicked(RecyclerView.ViewHolder holder, Object object) {
        openNewsList((NewsViewHolder) holder, (DiscoveryFeedItem) object);
    }

    protected void bindNews(NewsViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.News news = (DiscoveryFeedItem.News) feedItem.getItem();
        // The date string is written onto the shared model object on every bind, before setNews,
        // so the layout reads an already formatted date.
        news.setDate(TimeFormatter.DATE_FORMAT.format(news.getPublicTime()));
        holder.binding.setNews(news);
        loadFeedImage(getItemType(), news.getPicUrl(), holder.binding.image);
    }

    protected NewsViewHolder createNewsHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discovery_feed_news, parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * The news id is narrowed to int for the extra, so an id above Integer.MAX_VALUE wraps around.
     * Sharing is always enabled.
     */
    void openNewsWeb(NewsViewHolder holder, DiscoveryFeedItem feedItem) {
        DiscoveryFeedItem.News news = (DiscoveryFeedItem.News) feedItem.getItem();

        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, CycleNewsWebActivity.class);
        intent.putExtra("web_url", news.getUrl());
        intent.putExtra("title", news.getTitle());
        intent.putExtra("news_id", (int)news.getId());
        intent.putExtra("can_share", true);
        context.startActivity(intent);
    }

    /**
     * The list screen needs only a title, taken from a string resource; the clicked item is not
     * used.
     */
    void openNewsList(NewsViewHolder holder, DiscoveryFeedItem feedItem) {
        Context context = holder.itemView.getContext();
        Intent intent = new Intent(context, CycleNewsActivity.class);
        intent.putExtra("title", context.getString(R.string.entry_news));
        context.startActivity(intent);
    }

    @Override
    int getItemType() {
        return 3;
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        DiscoveryFeedNewsBinding binding;

        NewsViewHolder(View itemView) {
            super(itemView);
            // The binding cast requires the news layout to be a data-binding layout.
            binding = (DiscoveryFeedNewsBinding) DataBindingUtil.bind(itemView);
        }
    }
}
