/*
 * Searches events by keyword and shows them in a paged list inside a pull-to-refresh frame. The
 * search button and the keyboard action start a fresh search from page 0, while the adapter's
 * refresh callback asks for the next page and appends it. Each reply is parsed into Event records,
 * which are saved and then merged into the shared events list on the UI thread. Every finished
 * request, success or failure, ends the refresh state. The page counter and the events list are
 * the state shared between the request callbacks and the list view.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.EventListAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.Event;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSearchActivity extends BaseActivity{

    /**
     * Rows asked for per request; a reply with at least this many rows is taken to mean more pages
     * may follow.
     */
    public static final int PAGE_SIZE = 10;

    @InjectView(R.id.searchEdit)
    EditText searchEdit;

    // 搜索结果列表
    @InjectView(R.id.listView)
    ListView listView;

    /** 下拉刷新 */
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    private EventListAdapter adapter;
    /**
     * Backing list handed to the adapter, so changes made here show after notifyDataSetChanged;
     * onDestroy sets it to null.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * Zero-based page of the next request; a fresh search resets it to 0, and it advances only
     * after a full page arrives.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_search);

        ButterKnife.inject(this);

        applyStatusBarFromTheme();

        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once the list is null, the UI runnables posted by showResults for late replies see it
        // and leave the list alone.
        if (events != null) {
            events.clear();
            events = null;
        }
    }

    private void setupViews() {
        adapter = new EventListAdapter(events);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                // Called by the adapter to load more: it uses the same keyword and the current
                // page, and the results are appended instead of replacing the list.
                String keyword = searchEdit.getText().toString();
                search(keyword, false);
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is used as the index into events.
                Event event = events.get((int) id);
                if (event != null) {
                    Intent intent = new Intent(EventSearchActivity.this, EventDetailActivity.class);
                    intent.putExtra("event_id", event.getEventId());
                    intent.putExtra("is_search_click", true);
                    startActivity(intent);
                }
            }
        });

        // 初始化下拉刷新
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                String keyword = searchEdit.getText().toString();
                search(keyword, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false keeps a pull gesture from ever starting a refresh, so searches
                // start only from the box, the button or the adapter.
                return false;
            }
        });

    }

    /**
     * Runs after each request, success or failure. refreshComplete goes through runOnUiThread
     * because this is called from the network callbacks, and the null check skips it once the view
     * field is cleared.
     */
    private void onSearchFinished() {
        adapter.clearDirty();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshView != null) {
                    refreshView.refreshComplete();
                }
            }
        });
    }

    @OnClick(R.id.searchBtn)
    void onSearchClick() {
        String keyword = searchEdit.getText().toString();
        search(keyword, true);
    }

    @OnEditorAction(R.id.searchEdit)
    boolean onEditFinish() {
        String keyword = searchEdit.getText().toString();
        search(keyword, true);
        // Returning false leaves the editor action unhandled, so the system's default handling for
        // it still runs.
        return false;
    }

    /**
     * 搜索活动
     * @param keyword 搜索关键字
     */
    public void search(String keyword, final boolean clearList){
        // A fresh search restarts at page 0. The request below reads page at the moment of the
        // call, so an increment in onSuccess only affects the next call.
        if (clearList) {
            page=0;
        }

        ApiClient2.searchActivity(new BaseCallback() {
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                onSearchFinished();
            }

            @Override
            public void handleResponse(Response response) {
                try {
                    // Whatever the base handling does or throws, the finally block runs
                    // onSearchFinished, so the refresh state is cleared even after an exception.
                    super.handleResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    onSearchFinished();
                }
            }

            @Override
            public void onSuccess(String responseStr) {
                List<Event> eventList = new ArrayList<Event>();
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    // Example: with PAGE_SIZE 10, page 0 returning 10 rows moves page to 1 and
                    // calls setEditable(true); 7 rows leave page unchanged and call
                    // setEditable(false).
                    if (jsonArray.length() >= PAGE_SIZE) {
                        page++;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Event event = Event.createByJson(json);
                        // Each event is stored with save before it is added to the result list.
                        event.save();
                        eventList.add(event);
                    }
                } catch (JSONException e) {
                    // If parsing stops part way, the events built before the error are still
                    // passed to showResults below.
                    e.printStackTrace();
                }

                showResults(eventList, clearList);
            }
        }, keyword, page, PAGE_SIZE);

    }

    /**
     * The shared list is changed only inside runnables posted to the UI thread; this method just
     * decides which runnable to post.
     */
    private synchronized void showResults(final List<Event> events, final boolean clearPrevious) {
        // An empty reply shows a toast. The current list is cleared when clearPrevious is set.
        if (events != null && events.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // On a fresh search the old rows are cleared before the new page is
                        // appended. For example, a fresh search returning 10 rows shows exactly
                        // those 10, while a load-more returning 10 rows grows the list to 20.
                        if (clearPrevious && EventSearchActivity.this.events != null) {
                            EventSearchActivity.this.events.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (EventSearchActivity.this.events != null) {
                            EventSearchActivity.this.events.addAll(events);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            if (clearPrevious) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && EventSearchActivity.this.events != null) {
                            EventSearchActivity.this.events.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The toast also shows when a load-more page comes back empty, not only after a fresh
            // search.
            App.getInstance().showToastRes(R.string.event_search_toast_no_result);
        }
    }

}
