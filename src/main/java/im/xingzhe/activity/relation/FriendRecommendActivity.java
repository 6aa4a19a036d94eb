/*
 * Pages through recommended riders: loadPage asks the presenter for the current page, showUsers
 * puts the rows into the adapter and advances page, and the adapter's refresh callback asks for
 * the next page. Follow taps go to the presenter, and its reply redraws the list. The type extra
 * picks both the title and the presenter call used to load.
 */
package im.xingzhe.activity.relation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.FriendListAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.FriendRecommendPresenter;
import im.xingzhe.mvp.view.compare.FanUserView;

import java.util.List;

/**
 * The full list behind a preview of the rider search screen: people you may know (type 0) or top
 * riders (type 1), a page more on scrolling to the end, with a follow button per rider.
 */
public class FriendRecommendActivity extends BaseActivity implements FanUserView, FriendListAdapter.FollowListener {

    public static final int TYPE_POSSIBLE = 0;
    public static final int TYPE_LOCAL = 1;
    /**
     * Rows asked for per page; a reply with exactly this many counts as full.
     */
    private static final int PAGE_SIZE = 20;

    private FriendRecommendPresenter presenter;
    private FriendListAdapter adapter;
    private int type;
    /**
     * Zero-based index of the next page to ask for; starts at 0 and rises by one per reply.
     */
    private int page;

    public static void launch(Activity activity, int type) {
        activity.startActivity(new Intent(activity, FriendRecommendActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        type = getIntent().getIntExtra("type", TYPE_POSSIBLE);
        setTitle(type == TYPE_POSSIBLE ? R.string.friend_possible_title : R.string.friend_local_title);
        presenter = new FriendRecommendPresenter(this);
        adapter = new FriendListAdapter(this);
        // Two setListener overloads: the cast picks the follow-button one, and the Refreshable
        // below is the one that fetches another page.
        adapter.setListener((FriendListAdapter.FollowListener) this);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadPage();
            }
        });
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        long uid = App.getInstance().getCurrentUserId();
        // Type 0 goes through followUser, any other type through unfollowUser, both with the user
        // id, page and PAGE_SIZE.
        if (type == TYPE_POSSIBLE) {
            presenter.followUser(uid, page, PAGE_SIZE);
        } else {
            presenter.unfollowUser(uid, page, PAGE_SIZE);
        }
    }

    /** The first page replaces the rows and later ones append; a short page is the last. */
    @Override
    public void showUsers(List<ServerUser> users) {
        adapter.reloadItems(users, page == 0);
        // page is read before the increment, so only the reply to page 0 replaces the rows.
        page++;
        adapter.setEditable(users.size() == PAGE_SIZE);
        adapter.resetLoaded();
    }

    @Override
    public void onFollow(ServerUser user) {
        // The flag is true only when the rider's relation is -1 or 0.
        presenter.showUser(user, user.getRelation() == -1 || user.getRelation() == 0);
    }

    @Override
    public void showUserAction(boolean followOrBlack, int result, ServerUser serverUser) {
        adapter.notifyDataSetChanged();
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
    }

    @Override
    public void onStopView() {
    }
}
