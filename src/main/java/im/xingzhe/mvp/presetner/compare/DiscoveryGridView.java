package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.json.DiscoveryGridItem;

public interface DiscoveryGridView {

    void addGridItem(DiscoveryGridItem gridItem);

    /**
     * Takes both an index and a position next to the visibility flag.
     */
    void setGridItemVisible(int index, int position, boolean visibility);

    DiscoveryGridItem getGridItem(int position);

    /**
     * The badge message count of the items of the given display type.
     */
    int getMessageCount(int displayType);

    int getGridCount();

    DiscoveryGridItem getGridItemAt(int i);

    int getColumnCount();
}
