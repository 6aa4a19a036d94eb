/*
 * Page callbacks that show route data from a settings access object or an empty state, toggle back
 * and next, close the page and refresh it.
 */
package im.xingzhe.lib.devices.sprint.view;

import im.xingzhe.lib.devices.sprint.callbacks.SprintSettingsAccess;

public interface SprintPageView {
    void showRouteData(SprintSettingsAccess settingsModel);
    void showEmpty();
    
    void setBackEnabled(boolean enabled);
    void setNextEnabled(boolean enabled);
    void finish();
    
    void refreshPage();
}
