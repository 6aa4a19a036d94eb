/*
 * Member list that adds removal of members. It subscribes to the SharedHolder bus from onCreate
 * until onDestroy. A MemberV4 posted there is removed from the list on the UI thread. Kick
 * requests open an action dialog only when ClubUtils allows the current level to manage that
 * member, and a confirmed choice asks the presenter to delete the member.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.squareup.otto.Subscribe;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.club.ClubUtils;
import im.xingzhe.util.club.LevelMemberFilter;
import im.xingzhe.util.club.MemberPredicate;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class ClubMemberManagementFragment extends ClubMemberListFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While registered, the bus delivers posted MemberV4 objects to onDeleteMemberEvent.
        SharedHolder.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedHolder.getInstance().unregister(this);
    }

    @Subscribe
    public void onDeleteMemberEvent(final MemberV4 member) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 从列表中移除对应的成员
                    presenter.removeMember(member.getId());
                }
            });
        }
    }

    @Override
    protected MemberPredicate createFilter() {
        // level 0 filters with LevelMemberFilter(2, 1) and level 1 with LevelMemberFilter(2). Any
        // other level, including the argument default 2, applies no filter.
        if (level == 0) {
            return new LevelMemberFilter(2, 1);
        } else if (level == 1) {
            return new LevelMemberFilter(2);
        } else {
            return null;
        }
    }

    @Override
    public void showKickDialog(final MemberV4 member) {
        showMemberActions(member);
    }

    private void showMemberActions(final MemberV4 member) {
        // When management is not allowed, the toast distinguishes the user trying to delete
        // themselves from lacking permission over another member.
        if (!ClubUtils.canManageMember(member, level)) {
            if (member.getUserId() == App.getInstance().getCurrentUserId()) {
                showToastRes(R.string.club_member_list_cannot_delete_self);
            } else {
                showToastRes(R.string.club_member_list_no_delete_permisstion);
            }
        } else {
            // A one-item action list whose only entry leads to the confirmation dialog.
            new StyledAlertDialogBuilder(getContext())
                    .setItems(new String[]{getString(R.string.club_member_list_delete_this_member)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDeleteMember(member);
                        }
                    })
                    .show();
        }
    }

    private void confirmDeleteMember(final MemberV4 member) {
        // Confirmation names the member; only the positive button calls deleteMember, and cancel
        // just closes the dialog.
        new StyledAlertDialogBuilder(getContext())
                .setMessage(getString(R.string.club_member_list_message_delete_confirm, member.getUserName()))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.deleteMember(member);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
