package im.xingzhe.activity;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.EventListFragment;

/**
 * Event list: with intent_type 1 the user's own events, otherwise the events nearby.
 */
public class NewEventActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        setTitle(R.string.event_list_title);
        if (savedInstanceState == null) {
            EventListFragment fragment = new EventListFragment();
            fragment.setType(getIntent().getIntExtra("intent_type", 0) == 1
                    ? EventListFragment.TYPE_MY : EventListFragment.TYPE_NEARBY);
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, fragment).commit();
        }
    }
}
