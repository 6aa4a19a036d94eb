/*
 * Contract met by the discovery menu fragment: refresh its grid adapter, build its view on demand,
 * accept a DiscoveryGridView presenter, and expose the object backing the view.
 */
package im.xingzhe.mvp.view.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.mvp.listener.MessageView;
import im.xingzhe.mvp.presetner.compare.DiscoveryGridView;

public interface DiscoveryMenuView extends MessageView {

    /**
     * 刷新adapter
     */
    void refreshAdapter();

    /**
     * 创建DiscoveryView
     */
    View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * 设置DiscoveryPresenter
     */
    void setPresenter(DiscoveryGridView feedPresenter);

    /**
     * Returns the object that acts as the view; the fragment returns itself.
     */
    Object getMvpView();
}
