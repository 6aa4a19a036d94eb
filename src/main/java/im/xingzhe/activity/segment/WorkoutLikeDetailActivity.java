/*
 * Shows the users who liked one workout, identified by the "workoutId" extra. On create, a
 * pull-to-refresh frame is set up and an automatic refresh is posted 100 ms later. That refresh
 * calls loadLikers(true), which sends the request through ApiClient2.likeWorkout. The success
 * callback stops the spinner, parses the "users" array into WorkoutLike objects and passes them to
 * showLikers, which refills the shared likes list behind the adapter on the main-thread handler.
 * Failure and error callbacks only stop the spinner, and tapping a row opens that user's profile.
 */
package im.xingzhe.activity.segment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.WorkoutLikeDetailAdapter;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.UserImageHelper;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutLikeDetailActivity extends BaseActivity{

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.listView)
    ListView listView;

    private WorkoutLikeDetailAdapter adapter;

    /**
     * Backing list shared with the adapter. It is changed in place, so the adapter shows each
     * change after notifyDataSetChanged.
     */
    private ArrayList<WorkoutLike> likes;

    /**
     * Workout whose likers are requested; it stays 0 when the extra is absent, and 0 is still
     * sent.
     */
    private long workoutId;

    /**
     * Created along with the activity on the main thread, so runnables posted here update views on
     * that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_like_detail);
        ButterKnife.inject(this);
        initToolbar(true, 0, true);
        setupViews();
        // Starts the first load through the refresh frame rather than calling loadLikers directly,
        // so the refresh header shows while loading.
        startRefreshing();
    }

    public void setupViews(){
        likes = new ArrayList<>();
        workoutId = getIntent().getLongExtra("workoutId", 0l);
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        // The header is both set as the header view and registered as a UI handler, so it follows
        // pull and refresh progress.
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadLikers(true);
            }
        });
        adapter = new WorkoutLikeDetailAdapter(this, likes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to likes because no header rows are added to the list;
                // null entries are ignored.
                WorkoutLike like = likes.get(position);
                if(like != null){
                    UserImageHelper.getInstance().openUserProfile(
                            WorkoutLikeDetailActivity.this,
                            like.getUserId());
                }
            }
        });
    }

    public void stopRefreshing(){
        if(refreshView != null){
            // Runs on the UI thread, so the call works from whichever thread the network callback
            // uses.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView.refreshComplete();
                }
            });
        }
    }

    public void startRefreshing(){
        if(refreshView != null){
            // autoRefresh shows the header and fires onRefreshBegin, which calls loadLikers(true).
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * refresh is passed through to showLikers as its clear flag; this screen always passes true.
     */
    public void loadLikers(final boolean refresh){
        ApiClient2.likeWorkout(new BaseCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                // getJSONArray throws if "users" is absent, so the spinner is stopped before
                // parsing begins.
                stopRefreshing();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray users = jsonObject.getJSONArray("users");
                List<WorkoutLike> likers = new ArrayList<>();
                for (int i = 0; i < users.length(); ++i){
                    JSONObject item = users.getJSONObject(i);
                    WorkoutLike like = new WorkoutLike(item);
                    likers.add(like);
                }
                showLikers(likers, refresh);
            }

            @Override
            public void handleFailure(Request call, IOException exception) {
                super.handleFailure(call, exception);
                stopRefreshing();
            }

            @Override
            public void showError(String message) {
                super.showError(message);
                stopRefreshing();
            }
        }, workoutId);
    }

    public void showLikers(final List<WorkoutLike> likers, final boolean clear){
        // A null list leaves both the title and the rows unchanged.
        if(likers == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty result keeps the previous title. For example, a load of 3 likers sets a
                // title built with 3, and a later empty load leaves that title in place.
                if(!likers.isEmpty()){
                    setTitle(getString(R.string.club_title_liker_list, likers.size()));
                }
                if(adapter != null){
                    // With clear true, old rows are removed before the new ones are added, so
                    // reloading 3 likers over 5 shows 3 rows, not 8.
                    if(clear){
                        likes.clear();
                        adapter.notifyDataSetChanged();
                    }
                    likes.addAll(likers);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
