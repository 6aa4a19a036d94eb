/*
 * Shows one of two discovery pages inside a child container and remembers the choice in shared
 * preferences. When the view is created, the stored type picks which tagged child to remove and
 * which to add, and an analytics event records that choice. A logged-in user also gets the "ad"
 * popup. showNewDiscovery and showOldDiscovery do the same remove-then-add pair at runtime and
 * store the new type. attachFragment and detachFragment share currentFragment, the last child
 * instance added.
 */
package im.xingzhe.mvp.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.mvp.view.discovery.DiscoveryComponentFragment;
import im.xingzhe.util.BasicPopupUtil;
import im.xingzhe.util.ui.StatusBarUtil;

/**
 * 发现页切换旧版 / 新版发现页的一个容器 Fragment
 */
public class DiscoveryContainerFragment extends BaseTabFragment {

    /**
     * Last child added by attachFragment. detachFragment clears it when it removes that same
     * instance, so the next attach creates a fresh child.
     */
    private Fragment currentFragment;
    /**
     * Preference key for the chosen tag. The two tags below serve both as fragment tags and as
     * switch cases in onViewCreated, which compiles because these final fields hold constant
     * strings.
     */
    final String discoveryTypeKey = "discovery_type";
    final String oldDiscoveryTag = "old_discovery";
    final String newDiscoveryTag = "new_discovery";

    public static DiscoveryContainerFragment newInstance() {
        DiscoveryContainerFragment fragment = new DiscoveryContainerFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BaseSharedPreference preference = (BaseSharedPreference) AppSettings.getInstance();
        // A missing value defaults to the new page. A stored value that matches neither tag falls
        // through the switch, so no child is added.
        String discoveryType = preference.getString(discoveryTypeKey, newDiscoveryTag);
        final Context context = view.getContext();

        if (App.getInstance().isLoggedIn()){
            BasicPopupUtil.getInstance().showPopup(getActivity(),"ad");
        }

        switch (discoveryType) {
            case oldDiscoveryTag:
                // The other page is removed first so only one tagged child stays in the container.
                detachFragment(newDiscoveryTag);
                attachFragment(oldDiscoveryTag);
                // UM Event
                MobclickAgent.onEventValue(context.getApplicationContext(),"v20_discover_old_time",null,1);
                break;
            case newDiscoveryTag:
                detachFragment(oldDiscoveryTag);
                attachFragment(newDiscoveryTag);
                // UM Event
                MobclickAgent.onEventValue(context.getApplicationContext(),"v20_discover_new_time",null,1);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLocationService();
    }

    /**
     * Only changes the status bar: it asks for dark status-bar text and, if that call returns
     * false, falls back to a translucent status bar. Returns early when the fragment has no
     * activity.
     */
    private void checkLocationService() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 改变状态栏字体
        if (!StatusBarUtil.setStatusBarDarkMode(activity, true)) {
            StatusBarUtil.setTranslucentStatusBar(activity, true);
        }
    }

    /**
     * 展示新版的发现页面
     */
    public void showNewDiscovery() {
        // Same order as onViewCreated; the stored tag makes later view creations open this page.
        detachFragment(oldDiscoveryTag);
        attachFragment(newDiscoveryTag);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue(discoveryTypeKey, newDiscoveryTag);
    }

    /**
     * 展示旧版的发现页面
     */
    public void showOldDiscovery() {
        detachFragment(newDiscoveryTag);
        attachFragment(oldDiscoveryTag);
        ((BaseSharedPreference) AppSettings.getInstance()).putValue(discoveryTypeKey, oldDiscoveryTag);
    }

    /**
     * Attach the corresponding Fragment of the requested discovery type.
     */
    private void attachFragment(String discoveryType) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(discoveryType);
        final FragmentTransaction ft = fm.beginTransaction();

        // No child has this tag yet, so the instance in currentFragment is reused if there is one,
        // otherwise a new one is created, and it is added under the requested tag. Both tags get
        // the same fragment class.
        if (fragment == null) {
            fragment = currentFragment;
            if (fragment == null) {
                fragment = new DiscoveryComponentFragment();
            }
            ft.add(R.id.fragment_container, fragment, discoveryType);
            currentFragment = fragment;
        }

        // Commits even when nothing was added, which leaves the transaction empty.
        ft.commit();
    }

    /**
     * Remove the corresponding Fragment of the type that is going to be removed.
     */
    private void detachFragment(String discoveryType) {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(discoveryType);

        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
        }

        // Also true when both are null. When the tag finds nothing but currentFragment is set, the
        // field is kept.
        if (fragment == currentFragment) {
            currentFragment = null;
        }
    }
}
