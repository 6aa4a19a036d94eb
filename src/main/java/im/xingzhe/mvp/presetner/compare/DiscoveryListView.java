/*
 * Declares a discovery list view that shows a list of grid items, a loading state or an empty
 * state.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.DiscoveryGridItem;

import java.util.List;

public interface DiscoveryListView {

    void showItems(List<DiscoveryGridItem> gridItems);

    void showLoading();

    void showEmpty();
}
