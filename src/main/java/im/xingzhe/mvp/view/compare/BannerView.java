/*
 * Callbacks for a screen's loaded data: start and finish hooks, the user, a month's distance and
 * duration, two banners each paired with a show flag, and a server code for heat records.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.MineBanner;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.listener.MessageView;

public interface BannerView extends MessageView {
    void onLoadStart();

    void showUser(User user);

    /**
     * distance is a double and duration is a long.
     */
    void onMonthStatsLoaded(double distance, long duration);

    void onMineBannerLoaded(boolean show, MineBanner banner);

    void onAdBannerLoaded(boolean show, ADBanner banner);

    void onHeatRecordsLoaded(ServerCodeJson code);

    void onLoadFinished();

    void showLoading();
}
