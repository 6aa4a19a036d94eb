/*
 * Callbacks for the navigation route screen. They report route progress, selection and check
 * state, show the route list, supply a title and host Activity, and refresh the view.
 */
package im.xingzhe.lib.devices.sprint.view;

import android.app.Activity;

import im.xingzhe.lib.devices.sprint.entity.SprintNav;

import java.util.List;

/**
 *
 * Description: Sprint 导航路径界面回调用
 */
public interface SprintNavView {
    void updateNavProgress(int progress, int current, float left, boolean finished);
    void onNavSelected(SprintNav nav, Object data);
    void setNavChecked(SprintNav nav, boolean checked);
    void showNavList(List<SprintNav> navs);
    String getNavTitle();
    Activity getNavActivity();
    void refreshNav();
}
