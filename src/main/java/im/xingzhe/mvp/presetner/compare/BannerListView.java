/*
 * Declares a view that holds an indexed list of banner models, with add, remove by index, lookup,
 * count, current-item selection and refresh.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.BannerModel;

public interface BannerListView {

    void addBanner(BannerModel bannerModel);

    void removeBannerAt(int index);

    BannerModel getBanner(int index);

    int getBannerCount();

    void setCurrentBanner(int currentItem);

    void refreshBanners();
}
