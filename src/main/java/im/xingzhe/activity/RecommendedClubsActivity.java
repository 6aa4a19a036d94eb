/*
 * Fetches the clubs of one range and shows them in a list, opening a club's detail screen when a
 * row is tapped. onCreate connects the list to a single adapter and then subscribes to the
 * presenter's range query. Results are delivered on the main thread and replace the adapter's
 * clubs. Errors go to the presenter's shared handler. The tap listener reads the clicked club from
 * that same adapter.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubAdapterV4;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.ClubNavigator;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Clubs of one range (the type comes under club_id as an int: 1 nearby, 9 local, 10 nationwide).
 */
public class RecommendedClubsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        // Declared final so that the click listener and the subscriber callback, both anonymous
        // classes, can share this one adapter.
        final ClubAdapterV4 adapter = new ClubAdapterV4(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClubNavigator.openClubDetail(RecommendedClubsActivity.this, adapter.getItem(position).getId());
            }
        });
        // The range type falls back to 1 when the intent has no club_id extra, and the first
        // argument is always passed as 0. Results are moved to the main thread before the adapter
        // is touched, because setClubs updates views.
        ClubPresenter.getInstance().getClubsByRange(0, getIntent().getIntExtra("club_id", 1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ClubV4>>() {
                    @Override
                    public void call(List<ClubV4> clubs) {
                        adapter.setClubs(clubs);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ClubPresenter.handleError(e);
                    }
                });
    }
}
