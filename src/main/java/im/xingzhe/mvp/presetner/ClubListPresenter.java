/*
 * Loads clubs for a grouped list and answers the list's questions about groups, titles and items.
 * Logged-in users get their home clubs split into a created group (level 0) and a joined group.
 * When logged out, or when that request fails or returns nothing, the nearby clubs are loaded
 * instead; these arrive already grouped and show under three fixed titles. Each result reaches
 * setData on the main thread, which replaces the groups and then finishes the view.
 */
package im.xingzhe.mvp.presetner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.view.compare.ContextIntentView;
import im.xingzhe.util.ClubNavigator;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 俱乐部列表相关业务
 */

public class ClubListPresenter {

    private ContextIntentView view;

    // 是否为推荐俱乐部列表
    private boolean recommended;

    /**
     * String resource ids for the user's own groups, in the same order as the keys of groups;
     * ignored while recommended is true.
     */
    private final List<Integer> groupTitles = new ArrayList<>();

    /**
     * Group index to clubs; null until the first setData.
     */
    private SparseArray<List<ClubV4>> groups;

    public ClubListPresenter(ContextIntentView view) {

        this.view = view;
    }

    public boolean isRecommended() {
        return recommended;
    }

    /**
     * An active view gets the club back as an OK result carrying its id, title and picture url.
     * Otherwise a club with status 1 opens the simple club page and any other status opens the
     * detail page.
     */
    public void onClubClicked(final ClubV4 club) {

        if (this.view.isViewActive()) {

            Intent intent = new Intent();
            intent.putExtra("club_server_id", club.getId());
            intent.putExtra("club_title", club.getTitle());
            intent.putExtra("club_thumb", club.getPicUrl());

            view.handleResult(Activity.RESULT_OK, intent);
            view.refreshView();
        } else if (club.getStatus() == 1) {

            ClubNavigator.openClubSimple(this.view.getContext(), club.getId());
        } else {

            ClubNavigator.openClubDetail(this.view.getContext(), club.getId());
        }
    }

    /**
     * Returns null rather than throwing when there is no data, no list for the group, or position
     * is past the end of that list.
     */
    public ClubV4 getClub(int group, int position) {

        if (this.groups == null || this.groups.size() < group) {
            return null;
        }
        List<ClubV4> clubs = this.groups.get(group);
        return clubs != null && clubs.size() > position ? clubs.get(position) : null;
    }

    public int getGroupCount() {

        return groups != null ? groups.size() : 0;
    }

    /**
     * With only joined clubs, groupTitles holds one id, so group 0 gets the joined title and group
     * 1 gets null.
     */
    public CharSequence getGroupTitle(int group) {

        Context context = this.view.getContext();

        Integer[] groups;
        if (!isRecommended()) {
            groups = new Integer[this.groupTitles.size()];
            this.groupTitles.toArray(groups);
        }else {
            groups = new Integer[]{
                    R.string.club_list_recommended_hot_locally,
                    R.string.club_list_recommended_nearby,
                    R.string.club_list_recommended_hot_nationwide
            };
        }
        return group < groups.length ? context.getString(groups[group]) : null;
    }

    public int getClubCount(int group) {

        if (this.groups == null) {
            return 0;
        }
        List<ClubV4> clubs = this.groups.get(group);
        return clubs != null ? clubs.size() : 0;
    }

    /**
     * A SparseArray is taken as ready recommended groups and a List as the user's own clubs. Null
     * or any other type leaves the groups empty, and the view is finished in each case.
     */
    private void setData(Object o) {

        if (view == null) return;

        if (this.groups == null) {
            this.groups = new SparseArray<>();
        } else {
            this.groups.clear();
        }

        if (o != null) {
            if (o instanceof SparseArray) {
                recommended = true;
                this.groups.clear();
                this.groups = (SparseArray<List<ClubV4>>) o;
            } else if (o instanceof List) {

                recommended = false;

                // Level 0 goes to created and any other level to joined; levels 0, 2, 0 give two
                // created clubs and one joined.
                List<ClubV4> creats = new ArrayList<>();
                List<ClubV4> joins = new ArrayList<>();
                for (ClubV4 club : (List<ClubV4>) o) {
                    if (club.getLevel() == 0) {
                        creats.add(club);
                    }else {
                        joins.add(club);
                    }
                }

                groupTitles.clear();

                // index moves on only after the created group is added, so keys start at 0 without
                // gaps and line up with groupTitles.
                int index = 0;
                this.groups = new SparseArray<>();
                if (creats != null && !creats.isEmpty()) {
                    this.groups.put(index ++, creats);
                    groupTitles.add(R.string.club_list_group_my_create);
                }
                if (joins != null && !joins.isEmpty()) {
                    this.groups.put(index, joins);
                    groupTitles.add(R.string.club_list_group_my_join);
                }
            }
        }

        view.finishView();
    }

    public Observable<ClubV4> observeClubs() {

        return ClubPresenter.getInstance().getMainTeamClub();
    }

    public void clearData() {

        // Nothing is refreshed when no data was ever loaded.
        if (this.groups != null) {
            this.groups.clear();
            view.finishView();
        }
    }

    public void loadHotClubs() {

        ClubPresenter.getInstance().getNearbyClubs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SparseArray<List<ClubV4>>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                        // A failed nearby request still finishes the view, with an empty list.
                        setData(null);
                    }

                    @Override
                    public void onNext(SparseArray<List<ClubV4>> groups) {

                        handleGroups(groups);
                    }

                    public void handleGroups(SparseArray<List<ClubV4>> groups) {
                        setData(groups);
                    }
                });
    }

    public void loadClubs() {

        // Logged-out users go straight to the nearby clubs.
        if (!App.getInstance().isLoggedIn()) {
            loadHotClubs();
            return;
        }
        ClubPresenter.getInstance().getHomeClubs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ClubV4>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                        loadHotClubs();
                    }

                    @Override
                    public void onNext(List<ClubV4> clubs) {
                        handleClubs(clubs);
                    }

                    public void handleClubs(List<ClubV4> clubs) {
                        if (clubs == null || clubs.isEmpty()) {
                            loadHotClubs();
                            return;
                        }
                        setData(clubs);
                    }
                });
    }
}
