package im.xingzhe.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import im.xingzhe.R;
import im.xingzhe.adapter.ClubNewsLikerAdapter;
import im.xingzhe.model.json.club.NewsLiker;
import im.xingzhe.mvp.presetner.ClubPresenter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The users who liked one club news item (its id comes as club_id).
 */
public class ClubLikerListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_list);
        initToolbar(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final ClubNewsLikerAdapter adapter = new ClubNewsLikerAdapter(this);
        recyclerView.setAdapter(adapter);
        ClubPresenter.getInstance().getNewsLikers(getIntent().getLongExtra("club_id", 0), 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<NewsLiker>>() {
                    @Override
                    public void call(List<NewsLiker> likers) {
                        adapter.addLikers(likers, true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ClubPresenter.handleError(e);
                    }
                });
    }
}
