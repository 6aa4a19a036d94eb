/*
 * Shows one club's details and lets the user join it, leave it, or open the captain, member list
 * and club photo. onCreate resolves the club from the intent id, the local cache or a parcelled
 * ClubV4. It binds whatever it already has, then asks ClubPresenter for fresh details and members.
 * Every club result passes through bindClub, which stores the club and refreshes the join button,
 * the popup menu, the info and the stats. Join, leave and incoming club chat messages change the
 * club's teamStatus, which updateJoinButton maps to one of four view states. The club field stays
 * null until a complete club is bound, so each click handler returns early until then.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.MemberContainer;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.TagLayout;
import im.xingzhe.view.UserAvatarView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ClubDetailActivity extends BaseClubActivity implements EMEventListener {

    /**
     * The member request asks for 16 members, but only this many avatars are drawn in the preview
     * row.
     */
    private static final int MAX_PREVIEW_MEMBERS = 4;

    /**
     * 未加入
     */
    private static final int STATE_NONE = 0;

    /**
     * 申请加入中
     */
    private static final int STATE_JOINING = 1;

    /**
     * 普通用户
     */
    private static final int STATE_MEMBER = 2;

    /**
     * 团长
     */
    private static final int STATE_CAPTAIN = 3;

    /**
     * Taken from the "club_id" extra, where 0 means none was given. If 0 or less, it is replaced
     * by the id of a cached or parcelled club. Loads, joins, leaves and message matching all use
     * it.
     */
    private long clubId;

    /**
     * Holds a club only after bindClub accepts it as complete. Until then it stays null and the
     * click handlers ignore taps.
     */
    private Club club;

    /**
     * Read from the "need_request" extra in initData and cleared by the first bindClub call, so
     * the forced refetch happens at most once.
     */
    private boolean needRequest = false;

    private Toolbar toolbar;

    private MenuItem moreMenuItem;

    private ClubPresenter clubPresenter;

    /**
     * Starts as STATE_NONE and is recomputed by updateJoinButton each time it runs. setupPopupMenu
     * reads it, so updateJoinButton must run first.
     */
    private int teamState = 0;

    /**
     * The launching intent is kept so initData can read its extras and leaveClub can mark it with
     * "leave".
     */
    private Intent intent;

    // 文字内容
    @InjectView(R.id.ct_title_with_medal)
    ViewGroup medalsContainer;
    @InjectView(R.id.clubTitleView)
    TextView clubTitleView;
    @InjectView(R.id.tag_view)
    TagLayout tagLayout;
    @InjectView(R.id.clubId)
    TextView idView;
    @InjectView(R.id.clubCity)
    TextView cityView;

    // 头像
    @InjectView(R.id.clubAvatar)
    ImageView clubAvatar;
    @InjectView(R.id.iv_auth_frame)
    ImageView mIvAuthFrame;

    // 数据
    @InjectView(R.id.totalDitanceView)
    TextView totalDitanceView;
    @InjectView(R.id.club_detail_year_hots)
    TextView yearHots;
    @InjectView(R.id.club_detail_month_hots)
    TextView monthHots;

    @InjectView(R.id.captianNameView)
    TextView captianNameView;
    @InjectView(R.id.captionUserAvatar)
    UserAvatarView captionUserAvatar;
    @InjectView(R.id.memberCountView)
    TextView memberCountView;
    @InjectView(R.id.memberContainer)
    LinearLayout memberContainer;
    @InjectView(R.id.descriptionView)
    TextView descriptionView;
    @InjectView(R.id.captianContainer)
    LinearLayout captianContainer;

    @InjectView(R.id.joinBtn)
    Button joinBtn;

    @InjectView(R.id.clubCupView)
    TextView clubCupView;
    @InjectView(R.id.clubCityRank)
    TextView clubCityRank;
    @InjectView(R.id.clubCityName)
    TextView clubCityName;

    @InjectView(R.id.club_detail_people_hots)
    TextView peopleHots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before setContentView. If there is no id, no parcel and no cached
        // club, the activity closes before it inflates anything.
        super.onCreate(savedInstanceState);

        intent = getIntent();
        clubId = intent.getLongExtra("club_id", 0);
        ClubV4 clubV4 = intent.getParcelableExtra("club_v4");
        // Looks up a locally stored club. With a default id of 0, this lookup comes before the
        // check that decides whether anything usable was passed.
        Club club = Club.getByClubId(this.clubId);

        if (clubId <=0 && clubV4 == null && club == null){
            finish();
            return;
        }

        // The cached club is preferred. The parcelled ClubV4 is converted only when no cached copy
        // exists.
        if (club == null) {
            club = ClubPresenter.toClub(clubV4);
        }

        setContentView(R.layout.activity_club_detail);
        // Views must be injected before initData and bindClub run, because both write to them.
        ButterKnife.inject(this);
        toolbar = initToolbar(true);
        initData();

        // A known club is shown at once and then refreshed from the server; the refresh is
        // requested by club.getId(). Without a club, only the id-based loads run and the screen
        // fills in when they answer.
        if (club != null) {
            this.club = club;
            if (clubId <= 0) {
                clubId = club.getClubId();
            }
            bindClub(club);
            loadClub(club.getId());
            loadMembers();
        } else {
            loadClub(clubId);
            loadMembers();
        }
    }

    /**
     * Also creates clubPresenter, so it must run before any loadClub or loadMembers call.
     */
    public void initData() {
        needRequest = intent.getBooleanExtra("need_request", false);

        // Tags are laid out four per row in the small style.
        tagLayout.setColumnCount(4);
        tagLayout.setSmallTagStyle();

        clubPresenter = ClubPresenter.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for new and offline chat messages so club events can reload this screen.
        // onDestroy removes the listener.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage,
                EMNotifierEvent.Event.EventOfflineMessage
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMChatManager.getInstance().unregisterEventListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_club_detail,menu);
        // Kept so updateJoinButton can show or hide the more menu. updateJoinButton may run before
        // this, which is why it checks for null.
        moreMenuItem = menu.findItem(R.id.action_more);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_more == item.getItemId()) {
            showMoreMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadClub(final long clubId) {
        // onCompleted and onError do nothing, so a failed load leaves the screen as it was. Each
        // successful result is routed through bindClub.
        clubPresenter.getClubDetail(clubId, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object club) {
                bindClub((Club) club);
            }
        });
    }

    /**
     * A null club, or one without a positive captain id, is treated as incomplete and not bound.
     * needRequest forces a single refetch by clubId, even for a complete club.
     */
    private void bindClub(Club club){
        if (club == null || club.getCaptainId() <= 0
                || needRequest) {
            if (needRequest) {
                needRequest = false;
                // The club passed in is dropped; the screen is filled only when this second
                // request answers, because needRequest is now false.
                loadClub(clubId);
            }
        } else {
            this.club = club;
            updateJoinButton();

            setupPopupMenu();
            bindClubInfo();
            bindClubStats();
        }
    }

    /**
     * Maps teamStatus 0 to joining, 1 to member, and any other value to none. A logged-in user
     * whose id equals the captain id is then marked as captain, whatever the status. For example,
     * status 1 with the captain's own id gives STATE_CAPTAIN.
     */
    private void updateJoinButton() {
        switch (club.getTeamStatus()) {
            case 0:
                teamState = STATE_JOINING;
                break;
            case 1:
                teamState = STATE_MEMBER;
                break;
            default:
                teamState = STATE_NONE;
                break;
        }

        if (App.getInstance().isLoggedIn()) {
            if (club.getCaptainId() == AppSettings.getInstance().getUserId()) {
                teamState = STATE_CAPTAIN;
            }
        }

        switch (teamState) {
            case STATE_JOINING:
                // The menu item may still be null when this runs from onCreate, before the options
                // menu exists.
                if (moreMenuItem != null) {
                    moreMenuItem.setVisible(false);
                }
                // While a request is pending, the button stays visible but greyed out and
                // disabled, so the user cannot ask twice.
                joinBtn.setEnabled(false);
                joinBtn.setVisibility(View.VISIBLE);
                joinBtn.setText(R.string.club_detail_btn_joining);
                joinBtn.setBackgroundResource(R.color.global_grey_color);
                break;
            // Only plain members see the more menu, because its popup offers the quit action.
            case STATE_MEMBER:
                if (moreMenuItem != null) {
                    moreMenuItem.setVisible(true);
                }
                joinBtn.setVisibility(View.GONE);
                break;
            case STATE_CAPTAIN:
                if (moreMenuItem != null) {
                    moreMenuItem.setVisible(false);
                }
                joinBtn.setVisibility(View.GONE);
                break;
            default:
                if (moreMenuItem != null) {
                    moreMenuItem.setVisible(false);
                }
                // Not joined: the button is re-enabled and shown in blue. This undoes the disabled
                // joining state, for example after leaving the club.
                joinBtn.setEnabled(true);
                joinBtn.setVisibility(View.VISIBLE);
                joinBtn.setText(R.string.club_detail_btn_join);
                joinBtn.setBackgroundResource(R.color.global_blue_color);
                break;
        }
    }

    /**
     * Sets up the popup only for members and captains. The popup is built once and reused, while
     * the quit entry is reconfigured on every call because the state can change between binds.
     */
    private void setupPopupMenu() {
        if (teamState == STATE_NONE
                || teamState == STATE_JOINING) {
            return;
        }
        if (popupWindow == null) {
            View menuContainer = View.inflate(this, R.layout.layout_club_detail_menu, null);
            // The last argument makes the popup focusable, so it takes touches and the back key
            // while shown.
            popupWindow = new PopupWindow(menuContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(ContextCompat.getColor(this, R.color.cl_popup_window));
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setAnimationStyle(R.style.MemberSortWindow);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            menuContainer.findViewById(R.id.tv_menu_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        View listContainer = popupWindow.getContentView();
        View quitClubBtn = listContainer.findViewById(R.id.tv_menu_exit);
        View menuLayout = listContainer.findViewById(R.id.ct_menu);
        menuLayout.setVisibility(View.VISIBLE);
        // quit club
        if (teamState == STATE_CAPTAIN) {
            menuLayout.setVisibility(View.VISIBLE);
            quitClubBtn.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            quitClubBtn.setVisibility(View.VISIBLE);
            quitClubBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEventValue(v.getContext(), "v20_club_information_quit", null, 1);
                    showLeaveDialog();
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Stays null until a member or captain state is bound. showMoreMenu checks for that.
     */
    PopupWindow popupWindow;


    /**
     * Fills the header from the current club. The partner frame appears only when isPartner is
     * exactly 1, and an empty city shows the "not set" text.
     */
    public void bindClubInfo(){
        ImageLoader3.getInstance().displayImage(club.getAvatar(), clubAvatar, ImageLoader3.AVATAR_OPTIONS, 10);
        int isPartner = club.getIsPartner();
        if(isPartner == 1) {
            mIvAuthFrame.setVisibility(View.VISIBLE);
        }
        else {
            mIvAuthFrame.setVisibility(View.GONE);
        }

        clubTitleView.setText(club.getTitle());
        cityView.setText(TextUtils.isEmpty(club.getCity()) ? getString(R.string.value_not_setting) : club.getCity());
        // The id label uses the clubId field, which onCreate fills from the club when the intent
        // gave none.
        idView.setText(getString(R.string.club_detail_with_id, String.valueOf(clubId)));
        clubCupView.setText(getString(R.string.club_detail_with_city_cup, String.valueOf(club.getCupCount())));

        // Old tags are removed first, so a repeated bind does not add duplicates. Null or empty
        // tags are skipped.
        tagLayout.removeAllViews();
        String[] tags = club.getTags();
        if (tags != null) {
            for (String tag: tags) {
                if (!TextUtils.isEmpty(tag)) {
                    tagLayout.addTag(tag, true, 10);
                }
            }
        }
        // When the club has no medal list, the container keeps whatever it showed before.
        List medals = club.getMedalSmalls();
        if(medals != null)
            MedalUtils.showUserMedals(medalsContainer, new ArrayList(medals));
    }

    /**
     * Writes the hot values, the city rank and the member count as plain text. The total distance
     * is divided by 1000 before formatting, so 12345 becomes 12.345. A null captain name is shown
     * as an empty string, and an empty description shows the "no description" text.
     */
    public void bindClubStats(){
        yearHots.setText(getString(R.string.str_fm_unit_c_with_space, String.valueOf(club.getYearHots())));
        monthHots.setText(getString(R.string.str_fm_unit_c_with_space, String.valueOf(club.getMonthHots())));
        peopleHots.setText(getString(R.string.str_fm_unit_c_with_space, String.valueOf(club.getPeopleAverageHotValue())));

        String cityName = TextUtils.isEmpty(club.getCity()) ? getString(R.string.value_not_setting) : club.getCity();
        clubCityName.setText(getString(R.string.club_detail_with_city_rank, cityName));
        clubCityRank.setText(String.valueOf(club.getCityRank()));
        totalDitanceView.setText(AppUtils.formatMeters(club.getTotalDistance() / 1000d));
        captianNameView.setText(club.getCaptainName() == null ? "" : club.getCaptainName());

        captionUserAvatar.setAvatarMode(3);
        captionUserAvatar.setAvatarForUrl(club.getCaptainAvatar());

        memberCountView.setText(club.getMemberCount() + "");
        descriptionView.setText(TextUtils.isEmpty(club.getDescription()) ? getString(R.string.club_detail_label_no_desc) : club.getDescription());
    }

    private void loadMembers() {
        // Requests 16 members starting at 0. Results are delivered on the main thread because
        // showMembers changes views, and errors go to ClubPresenter.handleError.
        clubPresenter.getClubMembers(clubId, 0, 4 * 4)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        showMembers((MemberContainer) o);
                    }

                    public void showMembers(MemberContainer memberContainer) {
                        ClubDetailActivity.this.showMembers(memberContainer.getMembers());
                    }
                });
    }

    /**
     * Shows at most four avatars: 16 members give the first four, and 3 give all three. Each
     * avatar is 40dp square with an 8dp gap on its right. The container is cleared first, so an
     * empty list leaves the row blank.
     */
    private void showMembers(List<MemberV4> members) {
        List<MemberV4> previewMembers = members.size() > MAX_PREVIEW_MEMBERS ? members.subList(0, MAX_PREVIEW_MEMBERS) : members;
        memberContainer.removeAllViews();
        for (MemberV4 member : previewMembers) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil2.dp2px(40.0f), DensityUtil2.dp2px(40.0f));
            layoutParams.setMargins(0, 0, DensityUtil2.dp2px(8.0f), 0);
            imageView.setLayoutParams(layoutParams);
            UserImageHelper.getInstance().displayAvatar(imageView, member.getPicUrl());
            memberContainer.addView(imageView);
        }
    }

    /**
     * A successful join stores teamStatus 0 on the club and saves it. updateJoinButton then maps
     * that status to STATE_JOINING, which disables the join button. A false result only closes the
     * dialog.
     */
    private void requestJoin() {
        showLoadingDialog(R.string.dialog_content_processing);
        // Join current club
        clubPresenter.joinClub(clubId, new Subscriber() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(Object o) {
                onJoinResult((Boolean) o);
            }

            public void onJoinResult(Boolean success) {
                dismissDialog();
                if (success) {
                    App.getInstance().showToastRes(R.string.toast_operate_successful);
                    club.setTeamStatus(0);
                    club.save();
                    updateJoinButton();
                }
            }
        });
    }

    private void showLeaveDialog() {
        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.club_dialog_leave_title)
                .setMessage(R.string.club_dialog_leave_content)
                .setPositiveButton(R.string.club_dialog_leave_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit club
                        leaveClub();
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    /**
     * The loading dialog is closed when a result or an error arrives. Only a true result changes
     * local state.
     */
    private void leaveClub() {
        showLoadingDialog(R.string.dialog_content_processing);
        clubPresenter.quitClub(clubId, new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(Object result) {
                onLeaveResult((Boolean) result);
            }

            public void onLeaveResult(Boolean success) {
                // teamStatus 2 falls into the "none" branch of updateJoinButton, so the join
                // button comes back. The count drops by one, for example from 10 to 9. The club is
                // deleted locally along with this user's membership record, and ClubPresenter
                // listeners are notified with event 5.
                dismissDialog();
                if (!Boolean.TRUE.equals(success)) {
                    return;
                }
                club.setTeamStatus(2);
                club.setMemberCount(club.getMemberCount() - 1);
                club.delete();
                ServerUser.deleteUser(clubId, AppSettings.getInstance().getUserId());

                intent.putExtra("leave", true);
                memberCountView.setText("" + club.getMemberCount());
                updateJoinButton();
                App.getInstance().showToastRes(R.string.toast_operate_successful);
                ClubPresenter.notifyListeners(5, clubId, null);
            }
        });
    }

    /**
     * Shows nothing until a club is bound and the popup exists, which holds only for members and
     * captains.
     */
    void showMoreMenu(){
        if (club == null){
            return;
        }

        if(popupWindow != null){

            popupWindow.showAsDropDown(toolbar, 0, 0);
        }
    }

    /**
     * The join request and the analytics event both use the current club's id.
     */
    @OnClick(R.id.joinBtn)
    void joinClick() {
        if (club == null){
            return;
        }
        // join current club
        requestJoin();
        ModuleTracker.forTeam().joinEvent().withLabel(String.valueOf(club.getClubId())).send();
    }

    @OnClick(R.id.captionUserAvatar)
    void captainClick() {

        if (club == null){
            return;
        }

        UserImageHelper.getInstance().openUserProfile(this, club.getCaptainId());
    }

    @OnClick(R.id.memberView)
    void memberClick() {
        if (club == null){
            return;
        }

        // Opens the member list by clubId with 0 as the last argument.
        ClubNavigator.openMemberListOrdered(this, clubId, 0);
    }

    @OnClick(R.id.clubAvatar)
    void onPhotoViewClick() {

        if (club == null){
            return;
        }

        // Shows the club's large photo in PhotoViewerActivity.
        Intent photoIntent = new Intent(this, PhotoViewerActivity.class);
        photoIntent.putExtra("photo_url", club.getBigPhoto());
        this.startActivity(photoIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An offline event carries a list of messages, and each one is handled the same way as a
     * single new message.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                handleChatMessage((EMMessage) event.getData());
                break;
            case EventOfflineMessage:
                for (EMMessage emMessage : (List<EMMessage>) event.getData()) {
                    handleChatMessage(emMessage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips messages that are not club messages or that belong to another club; a missing
     * "eventId" reads as 0. Types 1000 and 1003 reload only the club, 1001 and 1002 also reload
     * the members, and 1004 removes this user's membership, like a leave.
     */
    private void handleChatMessage(EMMessage emMessage) {
        if (!ChatClient.isClubMessage(emMessage)) {
            return;
        }
        int type = emMessage.getIntAttribute("type", 0);
        int eventId = emMessage.getIntAttribute("eventId", 0);
        if (eventId == clubId) {
            switch (type) {
                case 1000:
                case 1003:
                    // Update current club
                    loadClub(clubId);
                    break;
                case 1001:
                case 1002:
                    // Update club and members
                    loadClub(clubId);
                    loadMembers();
                    break;
                case 1004:
                    // Update local data and view
                    ServerUser.deleteUser(clubId, AppSettings.getInstance().getUserId());
                    // The club and views are only touched on the UI thread. The club is checked
                    // there because it may still be null when the message arrives.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (club == null) {
                                return;
                            }
                            club.setTeamStatus(2);
                            club.setMemberCount(club.getMemberCount() - 1);
                            club.delete();
                            memberCountView.setText("" + club.getMemberCount());
                            updateJoinButton();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads when event 2 arrives for this club. The method always returns false.
     */
    @Override
    public boolean onClubEvent(int event, long clubId, Object data) {
        if (clubId == this.clubId && event == 2) {
            loadClub(clubId);
        }
        return false;
    }
}
