/*
 * List screen for Sprint navigation routes that displays routes, marks one as selected by id and
 * supplies its title.
 */
package im.xingzhe.lib.devices.sprint.view;

import im.xingzhe.lib.devices.sprint.entity.SprintNav;

import java.util.List;

public interface SprintNavListView {

    void showNavs(List<SprintNav> findHistoryNavs);

    void setNavItemSelected(long navId, boolean selected);

    String getListTitle();
}
