/*
 * Tab fragment that listens for club changes through ClubPresenter: it registers in onCreate and
 * unregisters in onDestroy through the overridable unbindPresenter. When an event arrives, three
 * event codes finish the host activity without an exit animation.
 */
package im.xingzhe.mvp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import im.xingzhe.mvp.presetner.ClubPresenter;

/**
 * 带有 Club 变动监听的 Fragment
 */
public class BaseClubFragment extends BaseTabFragment implements ClubPresenter.ClubListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClubPresenter.registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        unbindPresenter();
    }

    /**
     * Subclasses that override this must still unregister, or the listener added in onCreate stays
     * registered after the fragment is destroyed.
     */
    protected void unbindPresenter() {
        ClubPresenter.unregisterListener(this);
    }

    @Override
    public boolean onClubEvent(int event, long clubId, Object source) {
        // Captured before the switch, so the return value reflects the detach state at the moment
        // the event arrived.
        boolean result = isDetached();

        switch (event) {
            case 1004:
            case 4:
            case 5:
                FragmentActivity activity = getActivity();
                activity.finish();
                // Zero for both animation resources closes the activity with no transition.
                activity.overridePendingTransition(0, 0);
                break;
        }

        return result;
    }
}
