/*
 * Drives three lists of riders from one presenter: the main list gets contacts or search results,
 * while the two preview lists built by preview get their rows from showPossibleFriends and
 * showLocalFriends. A search hides the previews for good and sets searched, which changes how
 * showUsers fills the main list. Follow taps from any list go through onFollow to the presenter,
 * and showUserAction redraws all three. For signed-in users the details are loaded and, once
 * contacts access is granted, the contact check is started.
 */
package im.xingzhe.activity.relation;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.FriendListAdapter;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.mvp.presetner.ContactRelationPresenter;
import im.xingzhe.mvp.presetner.FriendSearchPresenter;
import im.xingzhe.mvp.view.compare.BlacklistUserView;
import im.xingzhe.mvp.view.compare.RankingUserView;
import im.xingzhe.util.PermissionManager;

import java.util.List;

/**
 * Finds riders by name or id; before a search it shows previews of people you may know and of top
 * riders under their own headers, each with a "more" entry opening its full list, and
 * the riders among the phone's contacts (under the contact's name) once reading them is allowed.
 */
public class FriendSearchActivity extends BaseActivity implements BlacklistUserView, RankingUserView,
        FriendListAdapter.FollowListener {

    private static final int PAGE_SIZE = 20;

    private FriendSearchPresenter presenter;
    private FriendListAdapter adapter;
    private FriendListAdapter possibleAdapter;
    private FriendListAdapter localAdapter;
    /**
     * Set by the first search and never cleared, so from then on showUsers replaces the main list
     * instead of appending.
     */
    private boolean searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search);
        initToolbar(true);
        adapter = new FriendListAdapter(this);
        // The cast picks the follow-button overload of setListener.
        adapter.setListener((FriendListAdapter.FollowListener) this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        possibleAdapter = preview(R.id.possibleList, R.id.possibleMore, FriendRecommendActivity.TYPE_POSSIBLE);
        localAdapter = preview(R.id.localList, R.id.localMore, FriendRecommendActivity.TYPE_LOCAL);
        presenter = new FriendSearchPresenter(this);
        ((EditText) findViewById(R.id.searchInput)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search, starts a search of the trimmed text from
                // page 0; returning true marks the action as handled.
                searched = true;
                findViewById(R.id.previews).setVisibility(View.GONE);
                presenter.searchUsers(v.getText().toString().trim(), 0, PAGE_SIZE);
                return true;
            }
        });
        // Signed-out users get neither the detail load nor the contacts request.
        if (App.getInstance().isLoggedIn()) {
            presenter.loadUserDetail(App.getInstance().getCurrentUserId());
            final ContactRelationPresenter contacts = new ContactRelationPresenter(this);
            PermissionManager.getInstance().setPermissions(Manifest.permission.READ_CONTACTS)
                    .requestPermissionsWithCallback(this, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Contacts are checked only after READ_CONTACTS is granted; on denial
                            // nothing is checked.
                            contacts.refreshStatus();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
        }
    }

    /**
     * Binds a preview list to a new adapter with this follow listener and makes its more entry
     * open FriendRecommendActivity with the given type; returns the adapter so its rows can be fed
     * later.
     */
    private FriendListAdapter preview(int listId, int moreId, final int type) {
        FriendListAdapter preview = new FriendListAdapter(this);
        preview.setListener((FriendListAdapter.FollowListener) this);
        ((ListView) findViewById(listId)).setAdapter(preview);
        findViewById(moreId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendRecommendActivity.launch(FriendSearchActivity.this, type);
            }
        });
        return preview;
    }

    @Override
    public void onFollow(ServerUser user) {
        // The flag is true only when the rider's relation is -1 or 0.
        presenter.showUser(user, user.getRelation() == -1 || user.getRelation() == 0);
    }

    public void showPossibleFriends(List<ServerUser> users) {
        // Preview rows are only ever appended.
        possibleAdapter.appendItems(users);
    }

    public void showLocalFriends(List<ServerUser> users) {
        localAdapter.appendItems(users);
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void showRefreshedUsers(List<ServerUser> users) {
        adapter.reloadItems(users, true);
    }

    @Override
    public void showMoreUsers(List<ServerUser> users) {
        adapter.appendItems(users);
    }

    /** A search's results replace the list; before one, it lists the contacts who ride. */
    @Override
    public void showUsers(List<ServerUser> users) {
        adapter.reloadItems(users, searched);
    }

    @Override
    public void showUserAction(boolean followOrBlack, int result, ServerUser serverUser) {
        // All three adapters are redrawn, since the rider acted on may sit in any of the lists.
        adapter.notifyDataSetChanged();
        possibleAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPauseView() {
    }

    @Override
    public void onStopView() {
    }
}
