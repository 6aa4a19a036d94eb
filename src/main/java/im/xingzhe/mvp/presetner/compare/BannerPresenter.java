/*
 * Declares a banner presenter that loads banners and shows ad and personal banners in a given
 * context. It also reacts to ad clicks, checks for, removes and clears banners by an int type, and
 * starts or stops auto-scrolling.
 */
package im.xingzhe.mvp.presetner.compare;

import android.content.Context;

import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.MineBanner;

public interface BannerPresenter extends BasePresenter {

    void load();

    void showAdBanner(Context context, ADBanner adBanner);

    void showMineBanner(Context context, MineBanner mineBanner);

    void onAdBannerClick(ADBanner adBanner);

    boolean isBannerShown(int type);

    void clearBanners();

    void removeBanner(int type);

    boolean isEmpty();

    void startAutoScroll();

    void stopAutoScroll();
}
