package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import im.xingzhe.R;
import im.xingzhe.fragment.EventListFragment;

/**
 * Event list: with intent_type 1 the user's own events, 2 the recent ones, otherwise those nearby. Its menu
 * creates an event and searches events.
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
            // intent_type is the list's type: 1 mine, 2 recent (the feed's event tag), else nearby.
            fragment.setType(getIntent().getIntExtra("intent_type", EventListFragment.TYPE_NEARBY));
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_event_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.event_create) {
            startActivity(new Intent(this, EventCreateActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.event_search) {
            startActivity(new Intent(this, EventSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
