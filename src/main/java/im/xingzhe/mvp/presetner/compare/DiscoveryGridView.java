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
     * Span sizes are per item and are read together with getColumnCount.
     */
    int getSpanSize(int i);

    int getGridCount();

    DiscoveryGridItem getGridItemAt(int i);

    int getColumnCount();
}
