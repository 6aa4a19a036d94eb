/*
 * Contract for a banner view: it builds its own view, takes a BannerListView presenter, reports
 * and switches the shown banner, and refreshes.
 */
package im.xingzhe.mvp.view.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.presetner.compare.BannerListView;

public interface DiscoveryBannerView extends MessageView {

    int getCurrentBanner();

    View createView(LayoutInflater inflater, ViewGroup container);

    void setPresenter(BannerListView presenter);

    boolean showBanner(int position);

    void refresh();

}
