/*
 * Adds approve and remove actions for a club's members on top of the member list presenter. Each
 * action shows a progress dialog and sends a club action request through the shared ClubPresenter.
 * On success, on the main thread, it notifies club listeners, tells the view, drops the member
 * from the inherited dataModel and refreshes the list. On failure it closes the dialog and shows
 * the server's ApiException message, or a generic failure toast for other errors. After each load,
 * an admin view also drops levels 1 and 0 from the data before the base class refreshes.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.R;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.compare.ClubMemberContract;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.club.MemberPredicate;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 
 * 俱乐部成员列表管理逻辑
 */

public class ClubMemberPresenter extends MemberPresenter {

    /**
     * Holds the same object the base class keeps, typed as the contract that offers isAdmin,
     * approveMember and kickMember.
     */
    private ClubMemberContract.ClubMemberPresenter view;

    public ClubMemberPresenter(ClubMemberContract.ClubMemberPresenter view,
                               int role, long clubId, MemberPredicate filter) {
        // Passes false as editable, so isEditable returns false for this presenter.
        super(view, role, clubId, false, filter);
        this.view = view;
    }

    @Override
    protected void onLoadComplete() {
        // Filtering runs before super.onLoadComplete so the view's refresh already reflects the
        // reduced data.
        if (dataModel != null && view.isAdmin()) {
            dataModel.removeByLevel(1);
            dataModel.removeByLevel(0);
        }
        super.onLoadComplete();
    }

    public void addMember(final MemberV4 member) {

        view.showProgress("", true, null);
        // Sends action code 0 with the club and member ids; the returned string is not inspected,
        // and any emitted value counts as success.
        ClubPresenter.getInstance()
                .queryClubAction(0, clubId, member.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissDialog();
                            String error = e.getMessage();
                            if (e instanceof NetSubscribe.ApiException) {
                                view.showMessage(error);
                            } else {
                                view.showToastRes(R.string.club_manager_add_failed);
                            }
                        }
                    }

                    @Override
                    public void onNext(String result) {
                        if (view != null) {
                            ClubPresenter.notifyListeners(9, clubId, member);
                            view.showToastRes(R.string.club_manager_add_successful);
                            view.approveMember(member);
                            // The member leaves the local data before notifyMembersChanged, so the
                            // refreshed list no longer contains it.
                            dataModel.removeMember(member.getId());
                            view.dismissDialog();
                            view.notifyMembersChanged();
                        }
                    }
                });
    }

    public void removeMember(final MemberV4 member) {
        view.showProgress("", true, null);
        // Same flow as addMember, but with action code 1, listener code 10 without a member, and
        // kickMember on the view.
        ClubPresenter.getInstance()
                .queryClubAction(1, clubId, member.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.dismissDialog();
                            String error = e.getMessage();
                            if (e instanceof NetSubscribe.ApiException) {
                                view.showMessage(error);
                            } else {
                                view.showToastRes(R.string.club_manager_remove_failed);
                            }
                        }
                    }

                    @Override
                    public void onNext(String result) {
                        if (view != null) {
                            ClubPresenter.notifyListeners(10, clubId, null);
                            view.showToastRes(R.string.club_manager_remove_successful);
                            view.kickMember(member);
                            dataModel.removeMember(member.getId());
                            view.dismissDialog();
                            view.notifyMembersChanged();
                        }
                    }
                });
    }
}
