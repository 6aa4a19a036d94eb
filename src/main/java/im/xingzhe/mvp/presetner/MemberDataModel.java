/*
 * Holds one club's member list in four slots: a top admin (level 0 among admins), the entry from
 * the container's my-rank list, other admins sorted by hots, and ordinary members. loadPage and
 * loadNextPage fetch a page through the shared ClubPresenter and merge each emitted container into
 * these slots, clearing them first for page 0. Every list from the container is passed through the
 * MemberPredicate before use. Removal by id or by level clears matching entries from all four
 * slots.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.model.json.MemberContainer;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.util.club.ClubUtils;
import im.xingzhe.util.club.MemberPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 成员列表数据处理类
 */

public class MemberDataModel {

    private long clubId;
    /**
     * Last page merged by fillData; loadNextPage requests one past it.
     */
    private int page;
    private boolean admin;
    private int pageSize;
    private MemberPredicate memberUtil;

    /**
     * First level 0 admin from the latest page; kept from earlier pages when a later page has
     * none.
     */
    private MemberV4 topAdmin;
    private MemberV4 myRank;
    private List<MemberV4> admins;
    private List<MemberV4> members;

    public MemberDataModel(long clubId, int pageSize, boolean admin, MemberPredicate memberUtil) {

        this.clubId = clubId;
        this.pageSize = pageSize;
        this.admin = admin;
        this.memberUtil = memberUtil;

        admins = new ArrayList<>();
        members = new ArrayList<>();
    }

    public MemberV4 getTopAdmin() {

        return topAdmin;
    }

    public MemberV4 getMyRank() {

        return myRank;
    }

    public int getAdminCount() {

        return admins != null ? admins.size() : 0;
    }

    public int getMemberCount() {

        return members != null ? members.size() : 0;
    }

    public MemberV4 getAdmin(int position) {

        return admins != null && position >= 0 && position < admins.size() ?
                admins.get(position) : null;
    }

    public MemberV4 getMember(int position) {

        return members != null && position >= 0 && position < members.size() ?
                members.get(position) : null;
    }

    /**
     * Checks every slot, so an id present in several places leaves all of them. Returns true if
     * anything was removed, which MemberPresenter uses to decide whether to refresh.
     */
    public boolean removeMember(long id) {

        MemberV4 my = null;
        if (myRank != null && myRank.getId() == id){
            my = myRank;
            myRank = null;
        }

        MemberV4 top = null;
        if (topAdmin != null && topAdmin.getId() == id){
            top = topAdmin;
            topAdmin = null;
        }

        MemberV4 admin = ClubUtils.removeMemberById(admins, id);
        MemberV4 member = ClubUtils.removeMemberById(members, id);

        return my != null || top != null || member != null || admin != null;
    }

    /**
     * Applies the same level check to the single entries and to both lists.
     */
    public void removeByLevel(int role) {

        if (myRank != null && myRank.getLevel() == role) myRank = null;

        if (topAdmin != null && topAdmin.getLevel() == role) topAdmin = null;

        ClubUtils.removeByLevel(admins, role);
        ClubUtils.removeByLevel(members, role);
    }

    public boolean isEmpty() {

        return topAdmin == null && myRank == null && admins.isEmpty() && members.isEmpty();
    }

    public void clear() {

        members.clear();
        admins.clear();
        topAdmin = null;
        myRank = null;
    }

    private void fillData(MemberContainer container, int page) {

        // Page 0 replaces everything; later pages append.
        if (page == 0) {
            clear();
        }

        // 管理员
        List<MemberV4> admin = container.getAdmins();
        ClubUtils.removeNotMatching(admin, memberUtil);
        if (admin != null && !admin.isEmpty()) {

            List<MemberV4> sList = ClubUtils.filterByLevel(admin, 0);
            topAdmin = sList != null && !sList.isEmpty() ? sList.get(0) : topAdmin;
            // Level 0 entries leave the admins list so the top admin is not listed twice.
            ClubUtils.removeByLevel(admin, 0);

            admins.addAll(admin);
            // The whole list is re-sorted after each page, keeping it in descending hots across
            // pages; hots 5, 12, 8 become 12, 8, 5.
            Collections.sort(admins, new Comparator<MemberV4>() {
                @Override
                public int compare(MemberV4 lhs, MemberV4 rhs) {
                    return compareByHots(lhs, rhs);
                }

                public int compareByHots(MemberV4 lhs, MemberV4 rhs) {
                    return rhs.getHots() - lhs.getHots();
                }
            });
        }
        // 普通成员
        List<MemberV4> member = container.getMembers();
        ClubUtils.removeNotMatching(member, memberUtil);
        // Ordinary members are appended in server order, without sorting.
        members.addAll(member);

        List<MemberV4> ranks = container.getMyRank();
        ClubUtils.removeNotMatching(ranks, memberUtil);
        // A page's rank entry replaces the old one only when present.
        myRank = ranks != null && !ranks.isEmpty() ? ranks.get(0) : myRank;

        this.page = page;
    }

    public Observable<MemberContainer> loadPage(final int page) {

        // fillData runs in doOnNext, before subscribers see the container, so a presenter's onNext
        // already reads the merged data.
        return ClubPresenter.getInstance().getClubMembersFiltered(clubId, page, pageSize, admin)
                .doOnNext(new Action1<MemberContainer>() {
                    @Override
                    public void call(MemberContainer c) {
                        handleContainer(c);
                    }

                    public void handleContainer(MemberContainer c) {
                        fillData(c, page);
                    }
                });
    }

    public Observable<MemberContainer> loadNextPage() {

        // nextPage is fixed when the observable is built, not when it is subscribed.
        final int nextPage = this.page + 1;
        return ClubPresenter.getInstance().getClubMembersFiltered(clubId, nextPage, pageSize, admin)
                .doOnNext(new Action1<MemberContainer>() {
                    @Override
                    public void call(MemberContainer c) {
                        handleContainer(c);
                    }

                    public void handleContainer(MemberContainer c) {

                        fillData(c, nextPage);
                    }
                });
    }

    public Observable<Boolean> deleteMember(final MemberV4 member) {

        return ClubPresenter.getInstance()
                .queryClubAction(4, clubId, member.getId())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String res) {

                        handleDeleteResponse(res);
                    }

                    public void handleDeleteResponse(String res) {

                        // Runs only after the action request emits, so a failed request leaves the
                        // lists unchanged; topAdmin and myRank are not touched here.
                        ClubUtils.removeMemberById(members, member.getId());
                        ClubUtils.removeMemberById(admins, member.getId());
                    }
                })
                .flatMap(new Func1<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(String arg) {

                        return parseDeleteResult(arg);
                    }

                    public Observable<Boolean> parseDeleteResult(String result) {

                        // Any response string maps to true.
                        return Observable.just(true);
                    }
                });
    }
}
