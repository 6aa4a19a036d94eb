/*
 * Contract for loading and saving an ADBanner keyed by category id, with both calls returning an
 * rx Observable.
 */
package im.xingzhe.mvp.contract;

import im.xingzhe.model.json.ADBanner;

import rx.Observable;

public interface AdBannerSource {

    /**
     * 加载广告条幅
     */
    Observable<ADBanner> loadAdBanner(String categoryId);

    /**
     * 保存广告条幅
     */
    Observable<ADBanner> saveAdBanner(String categoryId, ADBanner adBanner);

}
