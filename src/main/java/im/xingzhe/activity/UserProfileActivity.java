/*
 * Shows another user's profile as a list: a header with avatar, name, team, location, counts,
 * relation button and ranking, followed by that user's workouts loaded page by page. onCreate
 * works out whom to show from the intent: a ServerUser extra, else a RankUserDetail extra, else a
 * lookup by id. It then builds the header, defers filling it to the main handler, and starts the
 * first workout load through the presenter. The activity implements UserWorkoutView and passes
 * itself to the presenter, and those callbacks update the header views and the adapter. Clicks on
 * header views and the toolbar all go to the single onClick switch.
 */
package im.xingzhe.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.relation.FriendActivity;
import im.xingzhe.adapter.UserWorkoutAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.chat.ui.ChatActivity;
import im.xingzhe.lib.widget.util.ColorUtils;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.json.RankUserDetail;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.UserWorkoutPresenterImpl;
import im.xingzhe.mvp.presetner.compare.UserFollowPresenter;
import im.xingzhe.mvp.view.compare.UserWorkoutView;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.AppUtils;
import im.xingzhe.view.UserAvatarView;

import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * 个人动态页面,查看别人个人动态
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener, UserWorkoutView {

    /**
     * Number of workouts requested per page; a response with at least this many items counts as a
     * full page and advances page.
     */
    private static final int PAGE_SIZE = 10;

    @InjectView(R.id.listView)
    ListView listView;

    /**
     * Bound to the thread that creates the activity, and used to run header filling after onCreate
     * returns.
     */
    private Handler handler = new Handler();

    private Toolbar toolbar;

    private HeaderView headerView;

    private UserWorkoutAdapter workoutAdapter;

    private UserFollowPresenter presenter;     //加关注实现类
    /**
     * Profile owner's id. It comes from the intent and is replaced by the ServerUser extra's id
     * when that extra is present; every workout load and friend-list launch uses it.
     */
    private long userId;
    /**
     * Set from the intent or by showUser. When non-null it takes precedence over rankUser for
     * filling the header, and it enables the relation button and the avatar photo viewer.
     */
    private ServerUser serverUser;
    private RankUserDetail rankUser;
    /**
     * Zero-based index of the next page to request; the offset sent to the presenter is page *
     * PAGE_SIZE, so page 2 asks from offset 20.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode(true);
        setContentView(R.layout.activity_user_profile);
        toolbar = initToolbar(true, R.drawable.action_bar_back, true);
        setToolbarTextColor(R.color.white);
        setTitle("");
        // Starts fully transparent; the scroll listener blends it toward colorPrimaryDark as the
        // header scrolls away.
        toolbar.setBackgroundColor(0);
        // A toolbar click reaches the R.id.toolbar case in onClick, which scrolls back to the top.
        toolbar.setOnClickListener(this);
        toolbar.setFitsSystemWindows(true);

        // Must come after setContentView so that listView can be found in the inflated layout.
        ButterKnife.inject(this);
        presenter = new UserWorkoutPresenterImpl(this);
        userId = getUserIdFromIntent();

        serverUser = getIntent().getParcelableExtra("server_user");

        // Sources are tried in this order: the ServerUser extra, then the RankUserDetail extra,
        // then ServerUser.getByUserId with the id from getUserIdFromIntent. When only the rank
        // extra is present, serverUser stays null until showUser receives one.
        if(serverUser == null) {
            rankUser = getIntent().getParcelableExtra("rank_user");
            if (rankUser == null) {
                serverUser = ServerUser.getByUserId(userId);
            }
        } else {
            // The parcelled user's id overrides any user_id extra or URI parameter.
            userId = serverUser.getUserId();
        }
        // Called with the resolved id, whichever source supplied it.
        presenter.followUser(userId);


        // Order matters here. The header must be added before initWorkoutList sets the adapter,
        // because ListView on older platform versions rejects headers added after an adapter. The
        // posted runnable from showRankUserInfoLater also reads headerView.
        initHeaderView();
        showRankUserInfoLater();
        initWorkoutList();


        // Records one analytics event per profile opened.
        MobclickAgent.onEventValue(this, "v20_check_others", null, 1);
    }

    private void initHeaderView(){
        headerView = new HeaderView(listView);
        // Added as not selectable, so the header is list position 0 and does not act as a list
        // item; workout rows start at position 1.
        listView.addHeaderView(headerView.rootView, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last seen height for each adapter position, recorded as items pass through the first
            // visible slot.
            private Dictionary<Integer,Integer> childHeights = new Hashtable<>();

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ratio of scrolled distance to header height, capped at 1. For example, with a
                // 600 px header and 300 px scrolled, rate is 0.5 and the toolbar gets the colour
                // halfway between transparent and colorPrimaryDark.
                float scrollOffset = scrollOffset();
                float rate = scrollOffset * 1.0f / headerView.rootView.getHeight();
                // Once the header has scrolled fully out, the user's name becomes the title, set
                // only while the title is still empty; scrolling back above that point clears it.
                if(rate > 1){
                    // toolbar标题
                    if(TextUtils.isEmpty(getTitle()) && serverUser != null){
                        setTitle(serverUser.getName());
                    }
                    rate = 1;
                }else{
                    if(!TextUtils.isEmpty(getToolbarTitle())){
                        setTitle("");
                    }
                }
                // The blend starts at 0, which as a colour int is fully transparent black.
                int color = ColorUtils.blendColors(0, getResources().getColor(R.color.colorPrimaryDark), rate);
                toolbar.setBackgroundColor(color);
            }

            private int scrollOffset(){
                // The first child on screen belongs to the first visible position, which is not
                // necessarily the header.
                View c = listView.getChildAt(0);

                if(c == null){
                    return 0;
                }

                // The offset is how far the first visible child sits above the top, plus the
                // recorded heights of all earlier positions. For example, first visible position 2
                // with top -40 and recorded heights 600 and 200 gives 840. Positions whose height
                // was never recorded add nothing.
                int top = -c.getTop();
                childHeights.put(listView.getFirstVisiblePosition(),c.getHeight());
                for(int i = 0;i < listView.getFirstVisiblePosition();i++){
                    if(childHeights.get(i) != null){
                        top += childHeights.get(i);
                    }
                }
                return top;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the toolbar and from the header views registered in HeaderView's
        // constructor.
        switch (v.getId()){
            case R.id.relation_state:
                // Without a ServerUser, as when the screen was opened from a rank entry and
                // showUser has not yet run, the relation button does nothing.
                if(serverUser != null){
                    // The second argument is true for every relation except 1 and 2, which
                    // showUser labels as "follow add".
                    presenter.showUser(serverUser, !(serverUser.getRelation() == 1 || serverUser.getRelation() == 2));
                }
                break;
            case R.id.send_message:
                // No chat is opened here; the button only shows an informational dialog with a
                // dismiss button.
                new AlertDialog.Builder(this).setTitle(R.string.st_tip).setMessage(R.string.st_tips_not_support_chat)
                        .setPositiveButton(R.string.st_king_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.user_fans:
                // The second argument selects the list: 1 for this user's fans and 2 for follows,
                // both for userId.
                FriendActivity.launch(this, 1, userId);
                MobclickAgent.onEventValue(getApplicationContext(),"v20_others_fans",null,1);
                break;
            case R.id.user_follows:
                FriendActivity.launch(this, 2, userId);
                MobclickAgent.onEventValue(getApplicationContext(),"v20_others_follows",null,1);
                break;
            case R.id.toolbar:
                // Scrolls to position 0, which is the header, over 300 ms.
                listView.smoothScrollToPositionFromTop(0, 0, 300);
                break;
            case R.id.userAvatar:
                if(serverUser != null){
                    // Opens the big photo only when a ServerUser is known.
                    UserImageHelper.getInstance().openPhotoViewer(UserProfileActivity.this, serverUser.getBigPhoto());
                }
                break;
        }
    }

    @Override
    public void showUserAction(boolean doFollow, int result, ServerUser user){
        if(result != 2 && result != 1){
            if(doFollow) {

                // Updates the count on the passed user object first, then shows the new value in
                // the header.
                user.setFans(user.getFans() + 1);
                headerView.fansNumText.setText(String.valueOf(user.getFans()));
                headerView.relationStateView.setText(R.string.relation_follow_cancel);
                showToastRes(R.string.relation_follow_friend_succeed);
            }else{
                showToastRes(R.string.relation_follow_friend_failed);
            }
        }else{
            if (doFollow) {

                user.setFans(user.getFans() - 1);
                headerView.fansNumText.setText(AppUtils.formatCount(user.getFans()));
                headerView.relationStateView.setText(R.string.relation_follow_add);
                showToastRes(R.string.relation_no_follow_friend_succeed);
            } else {
                showToastRes(R.string.relation_no_follow_friend_failed);
            }
        }
    }

    /**
     * onStopView and showLoading both show the loading dialog, while hideLoading and onPauseView
     * dismiss it.
     */
    @Override
    public void onStopView() {
        showLoadingDialog();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onPauseView() {
        dismissDialog();
    }

    /**
     * Holds the inflated profile header and its views. Its fields are bound by ButterKnife.inject
     * in the constructor, so they are null until construction finishes.
     */
    class HeaderView{

        private View rootView;

        @InjectView(R.id.my_profile_layout)
        RelativeLayout myProfileLayout;

        @InjectView(R.id.my_profile_mask_layout)
        ViewGroup myProfileMaskLayout;

        @InjectView(R.id.nameView)
        TextView nameView;

        @InjectView(R.id.main_team_text)
        TextView mainTeamView;

        @InjectView(R.id.detail_info)
        TextView detailInfoView;

        @InjectView(R.id.user_fans) View fansView;

        @InjectView(R.id.user_follows) View followsView;

        @InjectView(R.id.user_fans_num) TextView fansNumText;

        @InjectView(R.id.user_follows_num) TextView followsNumText;

        @InjectView(R.id.send_message) View sendMsgView;

        @InjectView(R.id.relation_state)
        TextView relationStateView;

        @InjectView(R.id.totalDistanceView)
        TextView totalDistanceView;

        @InjectView(R.id.totalCreditsView)
        TextView totalCreditsView;

        @InjectView(R.id.rankingView)
        TextView rankingView;

        @InjectView(R.id.rankingTitleView)
        TextView rankingTitleView;

        @InjectView(R.id.userAvatar)
        UserAvatarView userAvatarView;

        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;



        HeaderView(ViewGroup container){
            // The list is passed only to supply layout params; attachToRoot is false because the
            // list adds the view itself as a header.
            rootView = getLayoutInflater().inflate(R.layout.other_user_profile_header, container,false);
            ButterKnife.inject(this,rootView);

            // Each of these clicks goes to the activity's onClick, which dispatches on the view
            // id.
            userAvatarView.setOnClickListener(UserProfileActivity.this);
            fansView.setOnClickListener(UserProfileActivity.this);
            followsView.setOnClickListener(UserProfileActivity.this);
            sendMsgView.setOnClickListener(UserProfileActivity.this);
            relationStateView.setOnClickListener(UserProfileActivity.this);
        }
    }

    @Override
    public void showUser(ServerUser user) {
        if(user == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        // Storing the user lets onClick and the scroll title use the latest data.
        serverUser = user;
        headerView.userAvatarView.setAvatarMode(1);
        headerView.userAvatarView.setAvatarForUrl(user.getPhotoUrl());
        headerView.userAvatarView.setWhiteRingBackground();
        headerView.userAvatarView.setUserLevelText(user.getLevel());

        boolean wearVipPlate = false;
        // A non-empty pro name shows the framed avatar and picks the header background by that
        // name. It also tells the medal binder that a VIP plate is worn.
        if (user.getProName() != null && !user.getProName().isEmpty()) {
            headerView.userAvatarView.setProTitle(user.getProName());
            headerView.userAvatarView.setFrameVisible(true);
            setProTitleBackground(user.getProName());
            wearVipPlate = true;
        } else {
            headerView.userAvatarView.setProTitle(null);
            headerView.userAvatarView.setFrameVisible(false);
        }

        // 设置个人页 咖奖盘
        MedalUtils.bindPlateAndMedalsStyled(user.getMedalSmall(), headerView.medalContainer, user.getPlateNum(), wearVipPlate, this, user.getUserAvatarMedals());

        headerView.nameView.setText(user.getName());

        String mainTeam = user.getMainTeam();
        if(TextUtils.isEmpty(mainTeam)){
            mainTeam = getString(R.string.mine_profile_no_team);
        }else{
            // Keeps the text before the last colon, so "Riders:42" becomes "Riders"; a name
            // without a colon is kept whole.
            int count = mainTeam.lastIndexOf(":");
            if(count >= 0){
                mainTeam = mainTeam.substring(0, count);
            }
        }
        headerView.mainTeamView.setText(mainTeam);

        String detailInfo = "";
        // The line is built as place, gender and an optional age, joined by full-width commas. For
        // example, no city, province "Zhejiang", gender 1 and age 30 give "Zhejiang，", then the
        // male string, then "，30". Any gender other than 1 shows the female string, and an age of
        // 0 or less is left out.
        if(!TextUtils.isEmpty(user.getCity())) {
            detailInfo += user.getCity();
        }else if(!TextUtils.isEmpty(user.getProvince())){
            detailInfo += user.getProvince();
        }else {
            detailInfo += getString(R.string.value_not_setting);
        }
        if(user.getGender() == 1) {
            detailInfo += "，" + getString(R.string.mine_profile_male);
        }else{
            detailInfo += "，" + getString(R.string.mine_profile_female);
        }
        if(user.getAge() > 0) {
            detailInfo += "，" + String.valueOf(user.getAge());
        }

        headerView.detailInfoView.setText(detailInfo);

        // Fans are formatted with AppUtils.formatCount, while follows are shown as the plain
        // number.
        headerView.fansNumText.setText(AppUtils.formatCount(user.getFans()));
        headerView.followsNumText.setText(String.valueOf(user.getFollows()));

        // Relations 1 and 2 get the cancel label, matching the check in onClick.
        if (user.getRelation() == 1 || user.getRelation() == 2) {
            headerView.relationStateView.setText(R.string.relation_follow_cancel);
        } else {
            headerView.relationStateView.setText(R.string.relation_follow_add);
        }

        // Converts metres to kilometres with at most two decimals and no trailing zeros, so 1500
        // shows as "1.5".
        headerView.totalDistanceView.setText(MessageFormat.format("{0,number,#.##}", user.getValidDistance() / 1000.0));
        headerView.totalCreditsView.setText(String.valueOf(user.getScore()));
        // Type 3 is the type that getRank maps to getRankCycle, so the title and the value
        // describe the same ranking.
        headerView.rankingTitleView.setText(getRankTitle(3));
        if (getRank(3, user) == -1) {
            headerView.rankingView.setText("99999+");//排名为-1时显示为99999+
        } else {
            headerView.rankingView.setText(String.valueOf(getRank(3, user)));
        }
    }

    /**
     * Appends the literal 排名 to the sport name for the given type.
     */
    private String getRankTitle(int type){
        return SportTextFormatter.getSportName(this, type) + "排名";
    }

    /**
     * Maps types 1, 2 and 3 to the walking, running and cycling ranks, and any other type to the
     * overall rank.
     */
    private int getRank(int type, ServerUser serverUser){
        int rank;
        switch (type){
            case 1:
                rank = serverUser.getRankWalk();
                break;
            case 2:
                rank = serverUser.getRankRun();
                break;
            case 3:
                rank = serverUser.getRankCycle();
                break;
            default:
                rank = serverUser.getRank();
        }
        return rank;
    }

    @Override
    public void showUserWorkouts(List<Workout> workouts) {
        if(workouts == null){
            return;
        }
        int size = workouts.size();
        if(size >= PAGE_SIZE){
            page++;
            workoutAdapter.setEditable(true);
        }else{
            workoutAdapter.setEditable(false);
        }
        workoutAdapter.resetLoaded();
        workoutAdapter.reloadItems(workouts, page == 0);
    }

    private void showRankUserInfoLater(){
        // Posting runs this after onCreate has returned, once the adapter is set and the first
        // load has been requested.
        handler.post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                // A ServerUser is shown in full through showUser. A RankUserDetail fills only the
                // avatar, level, medals, name, team and location line, and leaves counts, relation
                // and ranking at their layout defaults.
                if(serverUser != null){
                    showUser(serverUser);
                }else if(rankUser != null){
                    headerView.userAvatarView.setAvatarMode(2);
                    headerView.userAvatarView.setAvatarForUrl(rankUser.getAvator());
                    headerView.userAvatarView.setUserLevelText(rankUser.getLevel());
                    headerView.userAvatarView.setWhiteRingBackground();

                    // 设置个人页 咖奖盘
                    MedalUtils.bindPlateAndMedals(rankUser.getMedalSmall(), headerView.medalContainer, rankUser.getPlateNum(), UserProfileActivity.this, rankUser.getUserAvatarMedals());

                    headerView.nameView.setText(rankUser.getUserName());
                    String mainTeam = rankUser.getMainTeam();
                    if(TextUtils.isEmpty(mainTeam)){
                        mainTeam = getString(R.string.mine_profile_no_team);
                    }else{
                        int count = mainTeam.lastIndexOf(":");
                        if(count >= 0) {
                            mainTeam = mainTeam.substring(0, count);
                        }
                    }
                    headerView.mainTeamView.setText(mainTeam);

                    String detailInfo = "";
                    if(!TextUtils.isEmpty(rankUser.getCityName())) {
                        detailInfo += rankUser.getCityName();
                    }else if(!TextUtils.isEmpty(rankUser.getProvinceName())){
                        detailInfo += rankUser.getProvinceName();
                    }else{
                        detailInfo += getString(R.string.value_not_setting);
                    }

                    if(rankUser.getSex() == 1) {
                        detailInfo += "，" + getString(R.string.mine_profile_male);
                    }else{
                        detailInfo += "，" + getString(R.string.mine_profile_female);
                    }
                    if(rankUser.getAge() > 0){
                        detailInfo += "，" + String.valueOf(rankUser.getAge());
                    }

                    headerView.detailInfoView.setText(detailInfo);
                }
            }
        });
    }

    /**
     * Creates the adapter with no items and sets it on the list after the header has been added.
     * It then requests the first page; the adapter's refresh callback requests the page at the
     * current page index.
     */
    private void initWorkoutList(){
        workoutAdapter = new UserWorkoutAdapter(this, null);
        workoutAdapter.setProfileDisabled(true);
        listView.setAdapter(workoutAdapter);
        workoutAdapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                // Reads page at call time, so the offset follows whatever showUserWorkouts last
                // set.
                presenter.loadFollowers(userId, page * PAGE_SIZE, PAGE_SIZE);
            }
        });
        presenter.loadFollowers(userId, page * PAGE_SIZE, PAGE_SIZE);
    }

    private long getUserIdFromIntent(){
        // An id of 0 is treated as absent, and then the "user_id" query parameter of the intent
        // URI is tried. A non-numeric value is ignored and leaves the id at 0.
        // Returns 0 if neither source has an id.
        long userId = getIntent().getLongExtra("user_id", 0);
        if(userId == 0){
            Uri uri = getIntent().getData();
            if(uri != null){
                String str = uri.getQueryParameter("user_id");
                if(!TextUtils.isEmpty(str)){
                    try {
                        userId = Long.valueOf(str);
                    } catch (NumberFormatException e) {
                        userId = 0;
                    }
                }
            }
        }
        return userId;
    }

    private void setProTitleBackground(String name) {
        // An empty name returns before any resource is read; showUser only calls this with a
        // non-empty name.
        if (name.isEmpty()) {
            return;
        }
        TypedArray icons = getResources().obtainTypedArray(R.array.mine_level_bg);
        String[] proTitles = getResources().getStringArray(R.array.pro_title);
        int titleIndex = 0;
        // The last matching title wins. With no match, titleIndex stays 0, so the first background
        // in mine_level_bg is used.
        for (int i = 0; i < proTitles.length; i++) {
            if (name.equals(proTitles[i])) {
                titleIndex = i;
            }
        }
        // getResourceId returns the default 0 when the index has no resource, and
        // setBackgroundResource(0) removes the background.
        int resId = icons.getResourceId(titleIndex, 0);
        // The TypedArray must be recycled once it has been read.
        icons.recycle();
        headerView.myProfileLayout.setBackgroundResource(resId);
    }

    /**
     * Prefers the ServerUser's id, then the rank user's id. It returns without starting
     * ChatActivity if neither is set, and otherwise passes the id as the string extra "userId".
     */
    private void openChat(){
        String userId = null;
        if(serverUser != null){
            userId = String.valueOf(serverUser.getUserId());
        }else if(rankUser != null){
            userId = String.valueOf(rankUser.getUserId());
        }
        if(userId == null){
            return;
        }
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }
}
