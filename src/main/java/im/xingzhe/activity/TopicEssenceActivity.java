/*
 * Shows a paged list of essence topics for the channel named in the launching intent, with
 * pull-to-refresh. A refresh (the first auto-refresh, a pull, or a return from the detail screen)
 * resets the page to 0 and bumps a generation counter, while the adapter's own refresh callback
 * loads the next page without bumping it. Each response is parsed into Topic objects and handed to
 * updateList, which replaces or appends the rows on the main-thread handler. A response whose
 * generation is older than the current one is dropped, and both the response and failure paths end
 * in onLoadComplete so the refresh indicator is always released.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.R;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.adapter.TopicsAdapter;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.json.Topic;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精华帖列表
 */
public class TopicEssenceActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code for the topic detail screen, matched in onActivityResult to apply comment-count
     * changes.
     */
    public static final int REQUEST_TOPIC_DETAIL = 2;
    public static final String EXTRA_ESSENCE_CHANNEL_ID = "essenceChannelId";
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    private TopicsAdapter adapter;

    /**
     * Channel sent with every request, read once from the intent extra in onCreate.
     */
    private int channelId;
    /**
     * Zero-based page index sent with each request; reset to 0 on refresh and advanced only when a
     * full page comes back.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Incremented on every refresh; each request captures it when sent and its result is ignored
     * once a newer refresh has started. It is read again inside the response callback.
     */
    private volatile int loadGeneration = 0;

    /**
     * Backing list shared with the adapter; changed by updateList's posted runnable and by
     * onActivityResult.
     */
    private List<Topic> topics = new ArrayList<>();

    /**
     * Created with the activity, so its posts run on the thread that built the activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_essence_activity);
        ButterKnife.inject(this);
        initToolbar(true);
        // The display width is passed so the adapter can size rows from it.
        adapter = new TopicsAdapter(this, topics,
                getWindowManager().getDefaultDisplay().getWidth());
        adapter.setDisplayMode(1);
        // Called by the adapter to load more; passing false keeps the page index and generation,
        // so results are appended rather than replacing the list.
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                loadTopics(false);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setTitle(R.string.topic_title_cream);

        BikeHeader header = new BikeHeader(this);

        refreshView.setHeaderView(header);
        // Every pull goes through loadTopics(true), which restarts from page 0.
        refreshView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadTopics(true);
            }

        });
        refreshView.addPtrUIHandler(header);

        Intent intent = getIntent();
        // The second argument is used when the caller supplies no channel extra.
        channelId = intent.getIntExtra(EXTRA_ESSENCE_CHANNEL_ID, 4);
        // The initial load goes through the pull-to-refresh path, so it also uses
        // loadTopics(true).
        autoRefresh();
    }

    private void autoRefresh() {
        if (refreshView != null) {
            // autoRefresh on the frame triggers onRefreshBegin; the call is deferred by 100 ms
            // through the view's message queue.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * Example: a refresh sets page 0 and generation 1; 20 topics arrive, so page becomes 1. A
     * load-more then sends page 1 with generation 1, but if the user pulls before it answers,
     * generation becomes 2 and the page-1 result is discarded.
     */
    private void loadTopics(final boolean isRefresh) {
        if (isRefresh) {
            page = 0;
            loadGeneration++;
        }
        final int generation = loadGeneration;

        // The current location is sent along with the channel and paging values.
        LatLng latlng = AppSettings.getInstance().getCurLocation();

        ApiClient2.getEssences(new BaseCallback() {

            @Override
            public void handleResponse(Response response) throws IOException {
                // Both this and handleFailure end in onLoadComplete, so the refresh header is
                // stopped whether the request succeeded or failed.
                super.handleResponse(response);
                onLoadComplete();
            }

            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                onLoadComplete();
            }

            @Override
            public void onSuccess(String body) throws JSONException {
                Log.d("hh", "骑友圈精华帖内容：" + body);
                // Drops a page that belongs to an older refresh so it is not mixed into the newer
                // list.
                if (generation != loadGeneration) {
                    return;
                }
                JSONObject object = new JSONObject(body);
                JSONArray topicArray = JsonUtils.getJSONArray("data", object);
                // With pageSize 20, a page of 20 advances page and calls setEditable(true); 19 or
                // fewer leaves page unchanged and passes false.
                if (topicArray.length() >= pageSize) {
                    page++;
                    adapter.setEditable(true);
                } else {
                    adapter.setEditable(false);
                }

                List<Topic> queryedTopics = new ArrayList<Topic>();
                for (int i = 0; i < topicArray.length(); i++) {
                    JSONObject topicObject = topicArray.getJSONObject(i);
                    Topic topic = new Topic(topicObject);
                    queryedTopics.add(topic);
                }

                // isRefresh from the enclosing call decides whether the list is replaced or
                // appended.
                updateList(queryedTopics, isRefresh);
            }

        }, latlng, channelId, page, pageSize);
    }

    /**
     * Posts the change to the handler so topics and the adapter are touched on the handler's
     * thread; a refresh clears the list first, otherwise rows are added to the end. Nothing
     * happens if the adapter is null.
     */
    private synchronized void updateList(List<Topic> queryedTopics, final boolean isRefresh) {
        final List<Topic> list = queryedTopics;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    if (isRefresh) {
                        TopicEssenceActivity.this.topics.clear();
                        adapter.notifyDataSetChanged();
                    }

                    TopicEssenceActivity.this.topics.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    /**
     * resetLoaded runs on the calling thread, while refreshComplete on the frame is posted to the
     * handler.
     */
    private void onLoadComplete() {
        adapter.resetLoaded();

        handler.post(new Runnable() {

            @Override
            public void run() {
                TopicEssenceActivity.this.refreshView.refreshComplete();
            }

        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("bici_bike", "position = " + position + " id = " + id);
        // Indexes topics by the row id the adapter reports rather than by the position argument.
        Topic topic = topics.get((int) id);
        Intent intent = new Intent(TopicEssenceActivity.this, TopicDetailActivity.class);
        intent.putExtra("topic", (Parcelable) topic);
        startActivityForResult(intent, REQUEST_TOPIC_DETAIL);

        // Records a click event keyed by the topic's server id.
        ModuleTracker.forTopic().clickEvent()
                .itemId(String.valueOf(topic.getServerId()))
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen is handled. A comment delta is added to each
        // topic with the returned server id, for example count 5 with delta 2 becomes 7, and then
        // the list reloads from page 0 whatever the delta.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TOPIC_DETAIL) {
                long topicId = data.getLongExtra("topicId", 0);
                int changedCommentCount = data.getIntExtra("changedCommentCount", 0);
                if (changedCommentCount != 0) {
                    for (Topic t : topics) {
                        if (t.getServerId() == topicId) {
                            t.setCommentCount(t.getCommentCount() + changedCommentCount);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                loadTopics(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
