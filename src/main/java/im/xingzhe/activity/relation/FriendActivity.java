/*
 * Hosts one FansFollowsFragment for the list type and user taken from the intent; launch names the
 * user, while launchForResult names none, so the fragment gets the signed-in user's id.
 */
package im.xingzhe.activity.relation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.fragment.FansFollowsFragment;

/**
 * A user's fans (type 1) or follows (type 2); without user_id the signed-in user's.
 */
public class FriendActivity extends BaseActivity {

    public static void launch(Activity activity, int type, long userId) {
        activity.startActivity(new Intent(activity, FriendActivity.class)
                .putExtra("type", type).putExtra("user_id", userId));
    }

    public static void launchForResult(android.support.v4.app.Fragment fragment, int type, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), FriendActivity.class).putExtra("type", type), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a second copy in viewsContainer.
        if (savedInstanceState == null) {
            // A missing type defaults to 1.
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, FansFollowsFragment.newInstance(
                    getIntent().getIntExtra("type", 1),
                    getIntent().getLongExtra("user_id", App.getInstance().getCurrentUserId()))).commit();
        }
    }
}
