/*
 * Lets the user pick one club from the clubs they own or have joined, and marks the one passed in.
 * The adapter is filled at once from the presenter's locally held list, then overwritten when the
 * home-clubs query answers. Selection runs through two protected methods, getSelectedClubId and
 * onClubSelected, so a subclass can change how the marked club is read or what a pick returns.
 * Both ends use the same club_id key.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubSelectionAdapter;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Lists the user's clubs with a marker on the one given as club_id and returns the tapped club's
 * id as club_id.
 */
public class SelectionClubActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected ClubSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        adapter = new ClubSelectionAdapter(this);
        // The marker is set before any club is loaded, so it applies to whichever list arrives.
        // When club_id is missing, the id is -1.
        adapter.setSelectedClubId(getSelectedClubId());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The locally held list is shown straight away, so the screen is not empty while the
        // network query runs. The query's result then replaces it completely.
        adapter.setClubs(ClubPresenter.getInstance().getMyAndJoinedClubs());
        ClubPresenter.getInstance().getHomeClubs()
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

    /**
     * Reads club_id as a long and returns -1 when the extra is absent.
     */
    protected long getSelectedClubId() {
        return getIntent().getLongExtra("club_id", -1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClubSelected(adapter.getItem(position));
    }

    /**
     * Returns only the tapped club's id, under the same club_id key used to pass the marked club
     * in, and closes the screen.
     */
    protected void onClubSelected(ClubV4 club) {
        setResult(RESULT_OK, new Intent().putExtra("club_id", club.getId()));
        finish();
    }
}
