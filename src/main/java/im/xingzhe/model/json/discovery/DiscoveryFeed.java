/*
 * Top-level Gson shape of the discovery feed response. It holds a status string, the list of feed
 * items, and an "ads" object whose "ad_10" and "ad_20" entries are each a single
 * DiscoveryFeedItem. Any part absent from the JSON stays null.
 */
package im.xingzhe.model.json.discovery;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscoveryFeed {

    private String status;
    private List<DiscoveryFeedItem> items;
    @SerializedName("ads")
    private AdvertisementHolder advertisementHolder;

    public String getStatus() {
        return status;
    }

    public List<DiscoveryFeedItem> getItems() {
        return items;
    }

    public AdvertisementHolder getAdvertisementHolder() {
        return advertisementHolder;
    }

    public static class AdvertisementHolder {
        @SerializedName("ad_10")
        DiscoveryFeedItem ad10;
        @SerializedName("ad_20")
        DiscoveryFeedItem ad20;

        public DiscoveryFeedItem getAd10() {
            return ad10;
        }

        public DiscoveryFeedItem getAd20() {
            return ad20;
        }
    }
}
