/*
 * Hosts the event list. The "intent_type" extra, defaulting to TYPE_DEFAULT, decides whether an
 * EventListFragment is added to the container under the event list title.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.EventListFragment;

public class EventActivity extends BaseActivity {

    public static final int TYPE_DEFAULT = 1;

    public static final int TYPE_LIST = 3;

    public static final String EXTRA_INTENT_TYPE = "intent_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        setTitle(R.string.event_list_title);
        Intent intent = getIntent();
        int type = intent.getIntExtra(EXTRA_INTENT_TYPE, TYPE_DEFAULT);
        // Only TYPE_LIST adds a fragment; any other value, including the default, leaves the
        // container empty.
        switch (type) {
            case TYPE_LIST:
                EventListFragment fragment = new EventListFragment();
                // The intent type itself is passed on as the fragment's pick mode.
                fragment.setPickMode(type);
                fragment.setType(1);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.viewsContainer, fragment)
                        .commit();
                break;
        }
    }

}
