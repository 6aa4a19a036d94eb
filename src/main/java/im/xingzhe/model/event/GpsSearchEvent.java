/*
 * Carries one flag telling whether a GPS search is in progress, set in the constructor and
 * changeable later.
 */
package im.xingzhe.model.event;

/**
 * GPS搜索状态事件
 */
public class GpsSearchEvent {

    private boolean isSearching = false;

    public GpsSearchEvent(boolean isSearching) {
        this.isSearching = isSearching;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setIsSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }
}
