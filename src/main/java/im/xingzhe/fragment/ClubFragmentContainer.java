/*
 * Hosts one club screen at a time in R.id.fragment_container: either the personal club list or the
 * page of the user's main team. The root view is inflated once and reused. The user id taken at
 * that point lets onViewCreated drop cached club data after a logout or an account switch.
 * showClubTab swaps child fragments by tag and keeps the shown tag in currentTag, which survives
 * recreation through the saved state. onClubEvent switches tabs in response to club events.
 */
package im.xingzhe.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.mvp.view.fragment.BaseClubFragment;
import im.xingzhe.mvp.view.fragment.ClubFragment;
import im.xingzhe.util.BikeLogger;

public class ClubFragmentContainer extends BaseClubFragment {

    private View rootView;
    private String currentTag;
    private Fragment currentFragment;
    private final String MY_CLUB_TAG = "my_club";
    private final String PRIMARY_CLUB_TAG_PREFIX = "primary_club_";
    private long userId;

    public ClubFragmentContainer() {
        tabType = 6;
    }

    public static ClubFragmentContainer newInstance() {
        return new ClubFragmentContainer();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BikeLogger.logVerbose("zdf", "onCreateView convertView = " + rootView);
        // Later calls reuse the cached view. It is detached from its old parent first, because a
        // view that still has a parent cannot be added to the new container.
        if (rootView == null) {

            currentTag = savedInstanceState != null ? savedInstanceState.getString("currentTag") : currentTag;
            // The child fragment manager restores its fragments on recreation, so the fragment
            // shown before is found again by its saved tag instead of being rebuilt.
            currentFragment = TextUtils.isEmpty(currentTag) ? null : getChildFragmentManager().findFragmentByTag(currentTag);

            rootView = inflater.inflate(R.layout.fragment_club_container, container, false);
            // Remembered so onViewCreated can tell whether the logged-in user changed since it
            // last looked.
            userId = App.getInstance().getCurrentUserId();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Cached club data is dropped when logged out or when the account differs from the one
        // last seen here.
        if (!App.getInstance().isLoggedIn() || userId != App.getInstance().getCurrentUserId()) {
            ClubPresenter.getInstance().clearClubCache();
            userId = App.getInstance().getCurrentUserId();
        }
        long teamId = ClubPresenter.getMainTeamId();
        // No main team (-1) or no login selects the my_club tab. Otherwise the tag carries the
        // team id, so each team gets its own tag: for example, team 42 gives primary_club_42.
        showClubTab(teamId == -1L || !App.getInstance().isLoggedIn() ? MY_CLUB_TAG : PRIMARY_CLUB_TAG_PREFIX + teamId, null);
    }

    /**
     * The tag decides the fragment type: my_club gets a ClubFragment with intent_type 3 added to
     * its arguments, and any other tag gets a ClubSimpleFragment with the arguments as passed,
     * which may be null.
     */
    private void showClubTab(String tag, Bundle arguments){

        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        // 相同tab不走这里
        if (!tag.equals(currentTag) || currentFragment == null) {
            // 第一次进来的TAG = null or 就tag不相等 那么移除当前Tag
            Fragment existsFragment = childFragmentManager.findFragmentByTag(currentTag);
            if (existsFragment != null) {
                fragmentTransaction.remove(existsFragment);
            }

            Fragment fragment;
            if (tag.equals(MY_CLUB_TAG)) {
                fragment = new ClubFragment();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                arguments.putInt("intent_type", 3);
            } else {
                fragment = new ClubSimpleFragment();
            }

            // 设置参数
            fragment.setArguments(arguments);
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            currentFragment = fragment;
        } else {
            // Same tag with a live fragment: it is added back only if it has left the manager, so
            // it is never added twice.
            if (!currentFragment.isAdded()) {
                fragmentTransaction.add(R.id.fragment_container, currentFragment, tag);
            }
        }
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState, though a
        // change made then can be lost on restore; currentTag is updated only after the commit is
        // queued.
        fragmentTransaction.commitAllowingStateLoss();
        currentTag = tag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentTag != null) {
            outState.putString("currentTag", currentTag);
        }
    }

    @Override
    public boolean onClubEvent(int type, long teamId, Object data) {
        // Events are ignored while detached, since getChildFragmentManager cannot be used before
        // attachment; every path through this method returns false.
        if (!isAdded()) {
            return false;
        }

        switch (type) {
            case 13:
                showClubTab(MY_CLUB_TAG, null);
                break;
            case 5:
            case 16:
                // Acts only while a team page is showing and the event's team is the main team:
                // the main team is cleared on the user record and saved, then the screen falls
                // back to my_club.
                if (!MY_CLUB_TAG.equals(currentTag) && teamId == ClubPresenter.getInstance().getMainTeamId()) {
                    // 如果切换过Tab 就置空
                    User user = App.getInstance().getCurrentUser();
                    user.setMainTeam("");
                    user.save();
                    showClubTab(MY_CLUB_TAG, null);
                }
                break;
            case 17:
                showClubTab(PRIMARY_CLUB_TAG_PREFIX + teamId, null);
                break;
        }
        return false;
    }
}
