/*
 * Shows a club's simple page by hosting a ClubSimpleFragment for the id in the "club_id" extra,
 * and finishes itself when one of three club event types arrives for that club. Events for other
 * clubs and other types go to BaseClubActivity.
 */
package im.xingzhe.activity;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.ClubSimpleFragment;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;

/**
 * 俱乐部简单页
 */
public class ClubSimpleActivity extends BaseClubActivity implements
        BaseTabFragment.TabInteractionListener{

    /**
     * -1 when the extra is missing; onCreate then returns before setting a layout or adding the
     * fragment.
     */
    private long clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubId = getIntent().getLongExtra("club_id", -1);
        if (clubId == -1) {
            return;
        }

        setContentView(R.layout.activity_club_home);
        setStatusBarLightMode(true);

        ClubSimpleFragment fragment = ClubSimpleFragment.newInstance(clubId, false);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, "club_fragment")
                .commit();
    }

    @Override
    public boolean onClubEvent(int type, long targetId, Object event) {
        // Only events aimed at this club can finish the screen; the three listed types finish it
        // and report the event as handled.
        if (targetId == clubId) {
            switch (type) {
                case 5:
                case 16:
                case 1004:
                    finish();
                    return true;
            }
        }
        return super.onClubEvent(type, targetId, event);
    }

    /**
     * Tab changes need no handling in this activity.
     */
    @Override
    public void onTabChanged(int oldIndex, int newIndex, boolean selected) {

    }
}
