/*
 * Receives discovery banners and grid items as separate lists, plus a call to clear the discovery
 * content.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.DiscoveryBanner;
import im.xingzhe.model.json.DiscoveryGridItem;

import java.util.List;

public interface DiscoveryView {
    void showBanners(List<DiscoveryBanner> banners);

    void showGridItems(List<DiscoveryGridItem> items);

    void clearDiscovery();
}
