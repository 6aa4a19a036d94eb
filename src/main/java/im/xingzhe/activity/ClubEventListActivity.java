package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.adapter.EventListAdapter;
import im.xingzhe.model.database.Event;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The events of one club (club_id); a tap opens the event.
 */
public class ClubEventListActivity extends BaseActivity {

    private final List<Event> events = new ArrayList<>();
    private EventListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        setTitle(R.string.event_list_title);
        adapter = new EventListAdapter(events);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(ClubEventListActivity.this, EventDetailActivity.class)
                        .putExtra("event_id", events.get(position).getEventId()));
            }
        });
        long clubId = getIntent().getLongExtra("club_id", -1);
        Observable.create(new NetSubscribe(ApiClient2.getTeamActivityList(clubId, 0, 100)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String json) {
                        try {
                            JSONArray array = new JSONObject(json).getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                events.add(Event.createByJson(array.getJSONObject(i)));
                            }
                        } catch (Exception e) {
                            ClubPresenter.handleError(e);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ClubPresenter.handleError(e);
                    }
                });
    }
}
