package im.xingzhe.mvp.contract;

import im.xingzhe.model.database.LaunchBanner;

import java.util.List;

/**
 * 数据提供类需要实现的接口。
 * <p/>
 *
 */
public interface LaunchBannerStore {

    /**
     * 根据位置过滤
     *
     * @param latitude
     * @param longitude
     */
    void filterBannersByLocation(double latitude, double longitude);

    /**
     * 从本地存储加载Banners
     */
    List<LaunchBanner> loadLaunchBanners();

    /**
     * 保存Banner到本地存储
     *
     * @param launchBanner
     */
    void saveLaunchBanner(LaunchBanner launchBanner);

    /**
     * 批量保存Banner
     *
     * @param launchBannerList
     */
    void saveLaunchBanners(List<LaunchBanner> launchBannerList);
}
