package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.User;
import im.xingzhe.model.json.ADBanner;
import im.xingzhe.model.json.MineBanner;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.mvp.listener.DialogView;

public interface BannerView extends DialogView {
    void clearBanner();

    void showUser(User user);

    /**
     * cash is a double and count is a long.
     */
    void showAmount(double cash, long count);

    void showMineBanner(boolean show, MineBanner banner);

    void showAdBanner(boolean show, ADBanner banner);

    void showServerCode(ServerCodeJson code);

    void hideBanner();

}
