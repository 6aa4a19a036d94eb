/*
 * Shows ClubV4 clubs together with a count, or a club empty state.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.club.ClubV4;

import java.util.List;

public interface ClubListView {
    void showClubs(List<ClubV4> clubs, int count);

    void showClubEmpty();
}
