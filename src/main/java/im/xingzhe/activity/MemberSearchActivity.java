/*
 * Searches a club's members by keyword and lists the matches, dropping members whose level is at
 * or below a filter level. A tap either returns the member to the caller as an activity result or
 * opens the member's profile. In delete mode, a long press leads through a permission check and
 * two dialogs to a remove request. Both network calls show a progress dialog and deliver their
 * results on the main thread. The action text acts as cancel or search depending on whether the
 * query box is empty.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.MemberListAdapter;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.club.ClubUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.DividerItemDecoration2;
import im.xingzhe.view.NewSearchView;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.Iterator;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MemberSearchActivity extends BaseClubActivity
        implements RecyclerViewHelper.DragListener, RecyclerViewHelper.DragStartListener {

    /**
     * Intent extra keys: delete mode enables removal by long press, return-with-member turns a tap
     * into a result, and the filter level bounds both the listed members and the delete
     * permission.
     */
    public static final String EXTRA_IS_DELETE = "extra_is_delete";
    public static final String EXTRA_RETURN_WITH_MEMBER = "extra_return_with_member";

    public static final String EXTRA_FILTER_LEVEL = "extra_filter_level";

    @InjectView(R.id.search_view)
    NewSearchView mSearchView;

    @InjectView(R.id.list_view)
    RecyclerView listView;

    @InjectView(R.id.search_act)
    TextView mSearchAct;

    private MemberListAdapter memberAdapter;
    private RecyclerViewHelper listTouchHelper;

    /**
     * The action text holds one of these two strings, and searchAction decides what to do by
     * comparing the text with cancelText.
     */
    private final String cancelText = "取消";
    private final String searchText = "搜索";

    private long clubId;
    private boolean returnWithMember;
    private boolean deleteMode;
    private int filterLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are club 0, no returning, no deleting, and filter level -1, which removes only
        // members with a level of -1 or lower.
        clubId = getIntent().getLongExtra("club_id", 0);
        returnWithMember = getIntent().getBooleanExtra(EXTRA_RETURN_WITH_MEMBER, false);
        deleteMode = getIntent().getBooleanExtra(EXTRA_IS_DELETE, false);
        filterLevel = getIntent().getIntExtra(EXTRA_FILTER_LEVEL, -1);
        setContentView(R.layout.activity_member_search);
        ButterKnife.inject(this);
        initSearchView();
    }

    private void initSearchView() {
        mSearchView.setHint(R.string.club_member_list_search_titel);
        mSearchView.getSearchBox().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query turns the action into cancel, and any text turns it into search.
                if (TextSpanUtils.isEmptyOrNull(s)) {
                    mSearchAct.setText(cancelText);
                } else {
                    mSearchAct.setText(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        memberAdapter = new MemberListAdapter();

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(memberAdapter);
        listView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL));

        // The helper is attached to the list here and detached again in onDestroy.
        listTouchHelper = new RecyclerViewHelper(this, this);
        listTouchHelper.attach(listView);
    }

    @OnClick(R.id.search_act)
    public void searchAction() {
        // Cancel clears the query and closes the screen; search sends the current query text.
        if (mSearchAct.getText().equals(cancelText)) {
            mSearchView.clearSearch();
            finish();
        } else {
            searchMembers(mSearchView.getQuery());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        memberAdapter.setListener(null);
        listTouchHelper.detach();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder) {
        // A null member at the adapter position is ignored.
        MemberV4 member = memberAdapter.getMember(holder.getAdapterPosition());
        if (member == null) {
            return;
        }
        // When returning, the keyboard is hidden first and the member goes back under extra_member
        // with RESULT_OK.
        if (returnWithMember) {
            KeyboardUtils.hideKeyboard(mSearchView.getSearchBox());
            Intent intent = new Intent();
            intent.putExtra("extra_member", member);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            UserImageHelper.getInstance().openUserProfile(this, member.getUserId());
        }
    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder) {
        MemberV4 member = memberAdapter.getMember(holder.getAdapterPosition());
        // Long presses do nothing outside delete mode.
        if (member == null || !deleteMode) {
            return;
        }
        confirmDelete(member);
    }

    private void confirmDelete(final MemberV4 member) {
        // ClubUtils decides permission from the member and the filter level. A refused member who
        // is the current user gets the cannot-delete-self message, and anyone else gets the
        // no-permission message.
        if (!ClubUtils.canManageMember(member, filterLevel)) {
            if (member.getUserId() == App.getInstance().getCurrentUserId()) {
                showToastRes(R.string.club_member_list_cannot_delete_self);
            } else {
                showToastRes(R.string.club_member_list_no_delete_permisstion);
            }
            return;
        }
        // A one-item menu leads to the confirmation dialog, so removal takes two explicit choices.
        new StyledAlertDialogBuilder(this)
                .setItems(new String[]{getString(R.string.club_member_list_delete_this_member)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteConfirm(member);
                    }
                })
                .show();
    }

    private void showDeleteConfirm(final MemberV4 member) {
        new StyledAlertDialogBuilder(this)
                .setMessage(getString(R.string.club_member_list_message_delete_confirm, member.getUserName()))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMember(member);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Sends action 4 for the member's id in this club. On success the progress dialog closes, a
     * toast shows and the member is posted to SharedHolder. On error the failure toast shows and
     * the dialog closes.
     */
    private void deleteMember(final MemberV4 member) {
        showProgress("", true, null);
        ClubPresenter.getInstance()
                .queryClubAction(4, clubId, member.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToastRes(R.string.toast_delete_failed);
                        MemberSearchActivity.this.dismissDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        MemberSearchActivity.this.dismissDialog();
                        showToastRes(R.string.toast_delete_successful);
                        SharedHolder.getInstance().post(member);
                    }
                });
    }

    /**
     * Filters the list in place before handing it to the adapter.
     */
    private void onSearchResults(List<MemberV4> members) {
        removeLowLevelMembers(members);
        memberAdapter.addMembers(members, 0);
    }

    private void searchMembers(String key) {
        showProgress("", true, null);
        ClubPresenter.getInstance()
                .getClubMembersByKey(clubId, key)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MemberV4>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MemberSearchActivity.this.dismissDialog();
                        showToastRes(R.string.club_member_search_fail);
                    }

                    @Override
                    public void onNext(List<MemberV4> members) {
                        MemberSearchActivity.this.dismissDialog();
                        if (members != null) {
                            if (members.isEmpty()) {
                                showToastRes(R.string.club_member_search_not_fount);
                            } else {
                                onSearchResults(members);
                            }
                            MemberSearchActivity.this.dismissDialog();
                        } else {
                            showToastRes(R.string.club_member_search_fail);
                        }
                    }
                });
    }

    /**
     * 移除小于等于filterLevel等级的成员
     */
    public void removeLowLevelMembers(List<MemberV4> members) {
        // Removes through the iterator so the list can change while being walked, which requires a
        // list that supports removal. With filterLevel 2, members at levels 1, 2 and 3 leave only
        // the level-3 member.
        Iterator<MemberV4> it = members.listIterator();
        while (it.hasNext()) {
            MemberV4 member = it.next();
            if (member.getLevel() <= filterLevel) {
                it.remove();
            }
        }
    }
}
