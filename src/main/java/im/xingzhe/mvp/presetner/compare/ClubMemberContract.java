/*
 * Groups the club member contracts: a view that shows member info and kick dialogs, exposes a
 * Context and reports member list changes, and a presenter that approves or kicks members and
 * reports admin status.
 */
package im.xingzhe.mvp.presetner.compare;

import android.content.Context;

import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.listener.DialogView;

public interface ClubMemberContract {
    /**
     * Because the presenter extends the view, an implementation must supply every view and dialog
     * method as well.
     */
    interface ClubMemberPresenter extends ClubMemberView {
        void approveMember(MemberV4 member);
        void kickMember(MemberV4 memberV4);

        boolean isAdmin();
    }

    interface ClubMemberView extends DialogView {
        void showMemberInfo(MemberV4 member);

        void showKickDialog(MemberV4 member);

        Context getContext();

        void notifyMembersChanged();
    }
}
