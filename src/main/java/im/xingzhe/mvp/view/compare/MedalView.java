/*
 * Shows Medal lists and exposes separate start and stop refresh calls.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.database.Medal;

import java.util.List;

public interface MedalView {

    void startRefresh();

    void stopRefresh();

    void showMedals(List<Medal> medals);
}
