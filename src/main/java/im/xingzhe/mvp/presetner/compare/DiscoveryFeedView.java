/*
 * Declares a view holding an indexed list of discovery feed items, with append, lookup, count and
 * a load-more request.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.discovery.DiscoveryFeedItem;

public interface DiscoveryFeedView {

    void addFeedItem(DiscoveryFeedItem feedItem);

    DiscoveryFeedItem getFeedItem(int index);

    int getFeedCount();

    void loadMoreFeed();
}
