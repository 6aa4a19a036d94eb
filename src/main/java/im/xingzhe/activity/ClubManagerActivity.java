/*
 * Shows a management menu for the club passed in the intent under "club_v4", and closes at once if
 * none was given. The club's level decides the menu: level 0 sees all eight entries and a tappable
 * statistics header, while any other level sees only the first four. Clicks go through onClick to
 * navigation helpers, and most of them log an analytics event first. Deletion takes two dialogs
 * before the presenter call. Events chosen on the selection screen come back through
 * onActivityResult and are published through the presenter, and club events 6 or 7 close the
 * screen.
 */
package im.xingzhe.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ClubManagerActivity extends BaseClubActivity implements View.OnClickListener{

    /**
     * Passed to openSelectionEvent and matched in onActivityResult, so that only results from the
     * event selection screen are published.
     */
    public static final int REQUEST_PUBLISH_EVENT = 1;

    private ClubV4 club;
    private ClubPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method reads club without a null check, so onCreate must return before any
        // layout or menu setup when the extra is missing.
        club = getIntent().getParcelableExtra("club_v4");
        if (club == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_manage_club);
        presenter = ClubPresenter.getInstance();
        initMenu();
    }

    private void initMenu() {
        ViewGroup manager = (ViewGroup) findViewById(R.id.ct_manager_menu);
        // The order matters: the loop below treats the first four ids (announcement, activity,
        // manage member, member workout) as open to every level. Inserting an id before them would
        // change which entries are level-0 only.
        int[] ids = {
                R.id.ct_manager_menu_send_announcement,
                R.id.ct_manager_menu_send_activity,
                R.id.ct_manager_menu_manage_member,
                R.id.ct_manager_menu_member_workout,
                R.id.ct_manager_menu_set_manager,
                R.id.ct_manager_menu_edit_club,
                R.id.ct_manager_menu_delete_club,
                R.id.ct_manager_menu_transform_club,
        };
        // Level 0 counts as full rights here. openSetManager and openEditClub repeat the same
        // check.
        boolean isAdmin = club.getLevel() == 0;
        for(int i = 0; i < ids.length; i++) {
            View menu = manager.findViewById(ids[i]);
            // For example, at level 1, i = 0..3 are made visible and clickable, while i = 4..7
            // (set manager, edit, delete, transfer) are hidden and their listener is cleared.
            if(isAdmin || i < 4) {
                menu.setOnClickListener(this);
                menu.setVisibility(View.VISIBLE);
            } else {
                menu.setOnClickListener(null);
                menu.setVisibility(View.GONE);
            }
        }

        initToolbar(true);
        setTitle(R.string.club_simple_entry_manager);

        // The header ViewStub stays uninflated for any level other than 0, so its views exist only
        // for level 0.
        if(isAdmin) {
            initDataHeader();
        }
    }

    private void initDataHeader() {
        // Inflating a ViewStub replaces it in the hierarchy, so this can run only once per layout.
        // Here it does, because it is reached only from onCreate.
        View header = ((ViewStub)findViewById(R.id.vs_data_header)).inflate();
        TextView tvTodayActive = (TextView) header.findViewById(R.id.tv_club_active_today);
        TextView tvYesterdayActive = (TextView) header.findViewById(R.id.tv_club_active_yesterday);
        TextView tvTodayHots = (TextView) header.findViewById(R.id.tv_club_hot_today);
        TextView tvYesterdayHots = (TextView) header.findViewById(R.id.tv_club_hot_yesterday);

        // Today's active count is shown as the bare number. The other three values go through
        // format strings.
        String todayActiveStr = String.valueOf(club.getTodayActiveUsers());
        String yesterDayActiveStr = getString(R.string.club_manager_active_yesterday,club.getYesterdayActiveUsers());
        String todayHotsStr = getString(R.string.club_home_club_hots_fm,club.getTodayHots());
        String yesterDayHotsStr = getString(R.string.club_manager_hot_yesterday, club.getYesterdayHots());

        tvTodayActive.setText(todayActiveStr);
        tvYesterdayActive.setText(yesterDayActiveStr);
        tvTodayHots.setText(todayHotsStr);
        tvYesterdayHots.setText(yesterDayHotsStr);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDataStatistic();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the eight menu entries use this listener, and an unmatched id does nothing. The
        // data header has its own listener.
        switch(v.getId()) {
            case R.id.ct_manager_menu_delete_club:
                showDeleteDialog(club.getTitle());
                break;
            case R.id.ct_manager_menu_edit_club:
                openEditClub();
                break;
            case R.id.ct_manager_menu_manage_member:
                openMemberManage();
                break;
            case R.id.ct_manager_menu_member_workout:
                ClubNavigator.openClubWorkout(this, club.getId());
                break;
            case R.id.ct_manager_menu_send_activity:
                openSendActivity();
                break;
            case R.id.ct_manager_menu_send_announcement:
                openAnnouncement();
                break;
            case R.id.ct_manager_menu_set_manager:
                openSetManager();
                break;
            case R.id.ct_manager_menu_transform_club:
                MobclickAgent.onEventValue(this,"v20_club_manage_transfer",null,1);
                showTransferDialog();
                break;
        }
    }

    /**
     * The first step asks the user to type the club name. The typed text is compared with the
     * title passed in here.
     */
    private void showDeleteDialog(final String clubName) {
        MobclickAgent.onEventValue(this,"v20_club_manage_delete",null,1);
        new AlertDialog.Builder(this)
                .setTitle("删除俱乐部")
                .setView(R.layout.dialog_delete_club)
                .setCancelable(true)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // et_club_name comes from the dialog_delete_club layout set on this
                        // dialog. The keyboard is hidden before any check, so it also closes when
                        // the input is rejected.
                        EditText input = (EditText) ((Dialog) dialog).findViewById(R.id.et_club_name);
                        String club = input.getText().toString();
                        KeyboardUtils.hideKeyboard(input);
                        // An empty input or an empty club title ends the flow without the second
                        // dialog.
                        if(TextSpanUtils.isEmptyOrNull(club) || TextSpanUtils.isEmptyOrNull(clubName)) {
                            return;
                        }
                        // The match is exact and case-sensitive. A mismatch still opens the second
                        // dialog, but only with a prompt to retype the name.
                        boolean confirm = clubName.equals(club);
                        showDeleteConfirm(confirm);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * When confirm is false, both buttons only dismiss, and the positive one is labelled with the
     * cancel text.
     */
    private void showDeleteConfirm(final boolean confirm) {
        new AlertDialog.Builder(this)
                .setTitle("删除俱乐部")
                .setMessage(confirm? "删除俱乐部将无法恢复，确认删除吗？" : "请输入正确的俱乐部名称")
                .setCancelable(true)
                .setPositiveButton(confirm? "删除" : getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(confirm) {
                            deleteClub();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The loading dialog is dismissed in both onCompleted and onError. Results arrive on the main
     * thread so they can touch the UI.
     */
    private void deleteClub() {
        showLoadingDialog();
        presenter.deleteNews(club.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage("删除失败");
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleDeleteResult(aBoolean);
                    }

                    // A false result leaves the screen open with no message. A true result
                    // notifies listeners with type 16 and the club, then finishes.
                    public void handleDeleteResult(Boolean success) {
                        if(success) {
                            showMessage("删除成功");
                            ClubPresenter.notifyListeners(16, club.getId(), club);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for REQUEST_PUBLISH_EVENT are handled, and in that case data is read
        // without a null check.
        if(resultCode == RESULT_OK) {
            if(requestCode == REQUEST_PUBLISH_EVENT) {
                // A missing or empty event id array publishes nothing.
                long[] events = data.getLongArrayExtra("extra_events");
                if(events != null && events.length > 0) {
                    publishEvents(events);
                }
            }
        }
    }

    private void publishEvents(long[] events) {
        // The progress message can be cancelled, but the cancel listener is empty, so the request
        // below keeps running.
        showMessageRes(R.string.dialog_publishing, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Sends the club id with all selected event ids. Each onNext shows the success toast and
        // notifies listeners with type 7, which is also one of the types onClubEvent closes on.
        presenter.likeNews(club.getId(), events)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e, getString(R.string.toast_publish_failed));
                        dismissDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        handlePublishResult(s);
                    }

                    public void handlePublishResult(String s) {
                        showToastRes(R.string.toast_publish_successful);
                        ClubPresenter.notifyListeners(7, club.getId(), null);
                    }
                });
    }

    /**
     * Only shows an information dialog with a single acknowledge button. No transfer request is
     * made.
     */
    private void showTransferDialog() {
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.club_dialog_transfer_title)
                .setMessage(R.string.club_dialog_transfer_content)
                .setPositiveButton(R.string.dialog_btn_known, null)
                .show();
    }

    private void openSetManager() {
        MobclickAgent.onEventValue(this,"v20_club_manage_vice",null,1);
        // Checked again here even though non-level-0 users cannot see this entry.
        if(club.getLevel() != 0) {
            showToastRes(R.string.no_permission);
            return;
        }
        ClubNavigator.openClubEditManager(this, club.getId());
    }

    private void openMemberManage() {
        MobclickAgent.onEventValue(this,"v20_club_manage_teammember",null,1);
        // The current level is forwarded together with the fixed value 2.
        ClubNavigator.openClubMemberManagement(this, club.getId(), 2, club.getLevel());
    }

    private void openAnnouncement() {
        MobclickAgent.onEventValue(this,"v20_club_manage_notice",null,1);
        ClubNavigator.openAnnouncement(this, club.getId());
    }

    private void openSendActivity() {
        MobclickAgent.onEventValue(this,"v20_club_manage_activity",null,1);
        // Started for a result; the chosen events come back in onActivityResult.
        ClubNavigator.openSelectionEvent(this, REQUEST_PUBLISH_EVENT);
    }

    private void openEditClub() {
        MobclickAgent.onEventValue(this,"v20_club_manage_data",null,1);
        if(club.getLevel() != 0) {
            showToastRes(R.string.no_permission);
            return;
        }
        ClubNavigator.openClubProfileForResult(this, club);
    }

    /**
     * Reached only from the data header's click listener, which exists only for level 0.
     */
    void openDataStatistic(){
        MobclickAgent.onEventValue(this,"v20_club_manage_detail",null,1);
        Intent intent = new Intent(this,ClubDataStatisticActivity.class);
        intent.putExtra("club_id",club.getId());
        startActivity(intent);
    }

    @Override
    public boolean onClubEvent(int type, long clubId, Object object) {
        switch(type) {
            // Types 6 and 7 close the screen with no transition animation. Every type, including
            // these two, is still passed on to the superclass.
            case 6:
            case 7:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
        return super.onClubEvent(type, clubId, object);
    }
}
