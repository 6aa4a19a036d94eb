/*
 * Hosts one club fragment inside a toolbar screen, choosing the fragment's type from the launching
 * intent; its tab badge callback does nothing.
 */
package im.xingzhe.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;
import im.xingzhe.mvp.view.fragment.ClubFragment;

public class MyClubActivity extends BaseViewActivity implements BaseTabFragment.TabInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_club);
        initToolbar(true);

        Intent intent = getIntent();
        // When the launcher sets no "intent_type", type 1 is used.
        int tag = intent.getIntExtra("intent_type", 1);
        ClubFragment targetFragment = ClubFragment.newInstance(tag);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, targetFragment)
                .commit();
    }

    @Override
    public void onTabChanged(int position, int count, boolean show) {

    }
}
