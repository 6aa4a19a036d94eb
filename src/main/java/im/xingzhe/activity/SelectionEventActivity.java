/*
 * Loads the events of the user's managed clubs, lets the user check any number of them, and on
 * confirm returns their ids as a long array. Two pieces of state work together: the events list
 * and the set of checked positions. The adapter reports each toggle through onEventChecked, and
 * the confirm button turns positions into event ids. Whenever a new result arrives, both pieces of
 * state are reset together, so the stored positions always index into the current list.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.adapter.EventSelectAdapter;
import im.xingzhe.model.database.Event;
import im.xingzhe.mvp.presetner.ClubPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Picks events of the clubs the user manages; returns their ids as extra_events.
 */
public class SelectionEventActivity extends BaseActivity implements EventSelectAdapter.EventSelectionListener {

    private List<Event> events = new ArrayList<>();
    /**
     * Stores list positions, not event ids. A TreeSet iterates in ascending order, so if the user
     * checks row 3 and then row 0, the returned array holds row 0's id first, then row 3's.
     */
    private final Set<Integer> checked = new TreeSet<>();
    private EventSelectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        setTitle(R.string.event_list_title);
        // The adapter starts with the initial empty list and receives the loaded events later
        // through setEvents.
        adapter = new EventSelectAdapter(events);
        adapter.setSelectionListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The adapter also handles row taps and reports each check change back through
        // onEventChecked.
        listView.setOnItemClickListener(adapter);
        View confirm = findViewById(R.id.confirmBtn);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is sized from the checked set. If nothing is checked, an empty array
                // is still returned with RESULT_OK.
                long[] ids = new long[checked.size()];
                int i = 0;
                for (int position : checked) {
                    ids[i++] = events.get(position).getEventId();
                }
                setResult(RESULT_OK, new Intent().putExtra("extra_events", ids));
                finish();
            }
        });
        ClubPresenter.getInstance().getClubEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Event>>() {
                    @Override
                    public void call(List<Event> result) {
                        // Positions in checked refer to the old list. Clearing them in the same
                        // step as the swap keeps confirm from reading the wrong rows or positions
                        // that are out of range.
                        events = result;
                        checked.clear();
                        adapter.setEvents(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ClubPresenter.handleError(e);
                    }
                });
    }

    @Override
    public void onEventChecked(int position, boolean isChecked) {
        if (isChecked) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
    }
}
