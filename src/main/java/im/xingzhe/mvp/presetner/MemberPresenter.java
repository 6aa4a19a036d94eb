/*
 * Connects a club member list view to a MemberDataModel. Loads go through the model, whose
 * observables fill its data before emitting. This presenter observes them on the main thread and,
 * if the view is still attached and the subscription live, runs onLoadComplete to refresh the
 * view. The getters read straight from the model so an adapter can bind admins and members by
 * position. release cancels the current load and detaches the view, after which the callbacks
 * return without effect.
 */
package im.xingzhe.mvp.presetner;

import im.xingzhe.R;
import im.xingzhe.model.json.MemberContainer;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.compare.ClubMemberContract;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.club.MemberPredicate;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MemberPresenter {

    protected long clubId;
    protected int role;
    protected boolean editable;

    /**
     * Set to null by release; the callbacks check it before use.
     */
    private ClubMemberContract.ClubMemberView view;
    protected MemberDataModel dataModel;
    /**
     * Holds the most recent load only; release cancels that one.
     */
    private Subscription subscription;

    public MemberPresenter(
            ClubMemberContract.ClubMemberView view,
            int role, long clubId, boolean editable, MemberPredicate filter) {

        this.view = view;
        this.clubId = clubId;
        this.role = role;
        this.editable = editable;

        this.dataModel = new MemberDataModel(clubId, role, editable, filter);
    }

    public MemberV4 getTopAdmin() {

        return dataModel != null ? dataModel.getTopAdmin() : null;
    }

    public MemberV4 getMyRank() {

        return dataModel != null ? dataModel.getMyRank() : null;
    }

    public int getAdminCount() {

        return dataModel != null ? dataModel.getAdminCount() : 0;
    }

    public int getMemberCount() {

        return dataModel != null ? dataModel.getMemberCount() : 0;
    }

    public MemberV4 getAdminAt(int position) {

        return dataModel != null ? dataModel.getAdmin(position) : null;
    }

    public MemberV4 getMemberAt(int position) {

        return dataModel != null ? dataModel.getMember(position) : null;
    }

    /**
     * The view refreshes only when the model actually removed something.
     */
    public void removeMember(long id) {

        if (this.dataModel.removeMember(id)) {
            this.view.notifyMembersChanged();
        }
    }

    public boolean isEmpty() {

        return dataModel == null || dataModel.isEmpty();
    }

    public boolean isEditable() {

        return this.editable;
    }

    public int getRole() {

        return role;
    }

    public void notifyMemberAdded(MemberV4 member) {

        if (this.view != null) {
            this.view.showMemberInfo(member);
        }
    }

    public void notifyMemberRemoved(MemberV4 member) {

        if (this.view != null) {

            this.view.showKickDialog(member);
        }
    }

    /**
     * Subclasses override this to change the model first and then call it, so the view refresh
     * sees their changes.
     */
    protected void onLoadComplete() {
        view.notifyMembersChanged();
        view.showLoading();
        view.showError();
    }

    public void loadAdmins() {

        if (dataModel == null) return;

        // Requests the page after the last one merged; after page 0 this asks for page 1.
        subscription = dataModel.loadNextPage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MemberContainer>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                        if (view == null) return;

                        view.showLoading();
                        view.showError();
                    }

                    @Override
                    public void onNext(MemberContainer c) {

                        handleContainer(c);
                    }

                    public void handleContainer(MemberContainer c) {

                        // A result arriving after release, or once the subscription is cancelled,
                        // is ignored.
                        if (view == null ||
                                (subscription != null && subscription.isUnsubscribed())) return;

                        onLoadComplete();
                    }
                });
    }

    public void loadMembers(int page) {

        // page 0 makes the model replace its data, while later pages append to it.
        subscription = dataModel.loadPage(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MemberContainer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        if (view == null) return;

                        view.showLoading();
                        view.showError();
                    }

                    @Override
                    public void onNext(MemberContainer c) {
                        handleContainer(c);
                    }

                    public void handleContainer(MemberContainer c) {

                        if (view == null ||
                                (subscription != null && subscription.isUnsubscribed())) return;

                        onLoadComplete();
                    }
                });
    }

    public void deleteMember(final MemberV4 member) {

        if (dataModel == null) return;

        view.showProgress("", true, null);
        // The model drops the member from its lists before this emits, so notifyMembersChanged
        // shows the list without it; the deleted member is then posted through SharedHolder.
        dataModel.deleteMember(member).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {

                        if (view == null) return;

                        // On failure the local lists are unchanged; only a toast and the dialog
                        // dismissal happen.
                        view.showToastRes(R.string.toast_delete_failed);
                        view.dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean result) {

                        handleDeleted(result);
                    }

                    public void handleDeleted(Boolean result) {

                        if (view == null) return;

                        view.dismissDialog();
                        view.showToastRes(R.string.toast_delete_successful);
                        view.notifyMembersChanged();

                        SharedHolder.getInstance().post(member);
                    }
                });
    }

    public void release() {

        // Cancels a load still in flight so no later callback reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
        view = null;

        view = null;
    }
}
