/*
 * Hosts a single LushuFragment, built from the launching intent's extras, in the
 * fragment_container of its layout.
 */
package im.xingzhe.mvp.view.activity;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;
import im.xingzhe.mvp.view.fragment.LushuFragment;

public class LushuActivity extends BaseViewActivity implements BaseTabFragment.TabInteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu);
        // Missing extras fall back to false for from_sport_map, 1 for intent_type and false for
        // extra_selection_lushu.
        LushuFragment lushuFragment = LushuFragment.newInstanceWithArgs(
                getIntent().getBooleanExtra("from_sport_map", false),
                getIntent().getIntExtra("intent_type", 1),
                getIntent().getBooleanExtra("extra_selection_lushu", false));
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, lushuFragment).commit();
    }

    @Override
    public void onTabChanged(int categoryId, int moduleId, boolean forceRefresh) {

    }
}
