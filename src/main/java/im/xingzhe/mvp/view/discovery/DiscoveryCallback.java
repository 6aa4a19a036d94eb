/*
 * Callback for reporting a selected menu id and visibility changes.
 */
package im.xingzhe.mvp.view.discovery;

public interface DiscoveryCallback {

    void onItemSelected(int menuId);

    void onVisibilityChanged(boolean isShow);
}
