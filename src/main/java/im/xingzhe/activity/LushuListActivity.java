package im.xingzhe.activity;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.LushuListFragment;

/**
 * One route list (fragment_type from the caller, with its other extras) under the title
 * extra_title.
 */
public class LushuListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        setTitle(getIntent().getStringExtra("extra_title"));
        if (savedInstanceState == null) {
            LushuListFragment fragment = new LushuListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, fragment).commit();
        }
    }
}
