/*
 * Inherits all of AdvertisementFeedAdapter's behavior and returns only 11 as its item type.
 */
package im.xingzhe.mvp.view.discovery.feed;

class PanelDelegate extends AdvertisementFeedAdapter {
    @Override
    int getItemType() {
        return 11;
    }
}
