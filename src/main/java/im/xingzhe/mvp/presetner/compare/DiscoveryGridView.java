package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.DiscoveryGridItem;

public interface DiscoveryGridView {

    void openGridItem(DiscoveryGridItem gridItem);

    /**
     * Sets the badge count and its visibility on the items of the given display type.
     */
    void setGridItemVisible(int displayType, int count, boolean visibility);

    DiscoveryGridItem getGridItem(int position);

    /**
     * The badge message count of the items of the given display type.
     */
    int getMessageCount(int displayType);

    int getGridCount();

    DiscoveryGridItem getGridItemAt(int i);

    int getColumnCount();
}
