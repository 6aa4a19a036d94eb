/*
 * Shows a paged list of events of one of three kinds (nearby, mine, recent). It first fills the
 * list from stored events and then from the server. A pull-to-refresh calls requestEvents(true),
 * which starts again at page 0, while the adapter's Refreshable callback calls
 * requestEvents(false) to append the next page. Server results are parsed, saved and passed to
 * showEvents, which posts the list change to mHandler; finishLoading then clears the adapter's
 * dirty flag and ends the refresh animation. In pick mode 3, tapping an event offers to share it
 * and returns its id, title and cover URL as the activity result.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.adapter.EventListAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.Event;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.StyledAlertDialogBuilder;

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

public class EventListFragment extends BaseFragment {

    /**
     * Kinds of list; type stays TYPE_NEARBY (0) until setType is called, and any value other than
     * 1 or 2 falls through to the nearby queries.
     */
    public static final int TYPE_NEARBY = 0;
    public static final int TYPE_MY = 1;
    public static final int TYPE_RECENT = 2;
    private int type;
    /**
     * Page length for both local queries and server requests; a server reply with at least this
     * many items enables loading a further page.
     */
    public static final int PAGE_SIZE = 10;

    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    /**
     * Created with the fragment, so it posts to that thread's looper; showEvents uses it so that
     * every change to events happens on that one thread.
     */
    private Handler mHandler = new Handler();

    private EventListAdapter adapter = null;
    /**
     * Backing list shared with the adapter; changed only inside the runnables that showEvents
     * posts, and cleared in onDestroy.
     */
    private List<Event> events = new ArrayList<>();
    // start id passed to the recent events request
    private int recentStartId = 0;
    /**
     * User id seen at view creation; onResume compares it with the current id to detect a change
     * of account.
     */
    private long lastUserId = 0;

    /**
     * Zero-based page to request next; reset to 0 on reload and advanced only after a full page
     * arrives.
     */
    private int page = 0;
    private View rootView;
    /**
     * Cleared by the first server response, so the 403 check in handleResponse applies to that
     * response alone.
     */
    private boolean firstLoad = true;
    /**
     * A value of 3 turns item taps into the share flow; any other value opens the event detail
     * screen.
     */
    private int pickMode = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_list, container, false);
        ButterKnife.inject(this, rootView);
        initViews();
        lastUserId = App.getInstance().getCurrentUserId();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the TYPE_MY list is reloaded on an account change; other types skip this check.
        if (type == TYPE_MY ){
            if (lastUserId != App.getInstance().getCurrentUserId()){
                lastUserId = App.getInstance().getCurrentUserId();
                // the logged-in user changed, so reload my events
                reloadEvents();
                // After the stored events are shown, the client is reset and page 0 is fetched
                // from the server.
                ApiClient2.reset();
                requestEvents(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; finishLoading and autoRefresh check refreshView for null before
        // using it.
        ButterKnife.reset(this);
    }

    public void setType(int type) {
        this.type = type;
        // The list is refilled from storage at once; if this runs before onCreateView, adapter is
        // still null, so the runnable posted by showEvents does nothing.
        reloadEvents();
        ApiClient2.reset();
    }

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        adapter = new EventListAdapter(events);
        // The adapter mode is read from type only once, here, so a setType call after the view
        // exists does not change it.
        adapter.setMode(type);
        // The adapter calls this to load the next page, which is appended because isReload is
        // false.
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                requestEvents(false);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, is used as the index into events; a null entry is
                // ignored.
                Event event = events.get((int) id);
                if (event != null) {
                    // pick mode 3 shares the event instead of opening its details
                    if (pickMode == 3) {
                        shareEvent(event);
                    } else {
                        Intent in = new Intent(getActivity(), EventDetailActivity.class);
                        in.putExtra("event_id", event.getEventId());
                        in.putExtra("activity_partner", true);
                        // Started from the activity with request code 76, so the result is
                        // delivered to the activity's onActivityResult.
                        getActivity().startActivityForResult(in, 76);
                    }
                }
            }
        });


        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Pulling down, or autoRefresh below, restarts the list from page 0.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestEvents(true);
            }
        });
        //自动开始刷新
        autoRefresh();

    }

    /**
     * Fires the pull-to-refresh 100 ms later, which runs onRefreshBegin and therefore
     * requestEvents(true).
     */
    private void autoRefresh() {
        if (refreshView != null)
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
    }


    /**
     * Called after every server response or failure; runOnUiThread moves refreshComplete to the UI
     * thread whichever thread calls this, and the call is skipped once there is no activity or the
     * view has been reset.
     */
    private void finishLoading() {
        adapter.clearDirty();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) refreshView.refreshComplete();
                }
            });
        }
    }

    /**
     * Fills the list from up to PAGE_SIZE stored events of the current type, replacing whatever is
     * shown.
     */
    public void reloadEvents() {
        List<Event> l;
        switch (type) {
            case TYPE_MY:
                l = Event.getMyEvent(PAGE_SIZE);
                break;
            case TYPE_RECENT:
                l = Event.getRecentlyEvent(PAGE_SIZE);
                break;
            case TYPE_NEARBY:
            default:
                l = Event.getNearbyEvent(PAGE_SIZE);
        }
        showEvents(l, true);
    }

    /**
     * With isReload the page counter returns to 0 and the shown list is replaced; without it,
     * results are appended.
     */
    public void requestEvents(final boolean isReload) {
        if (isReload) {
            page = 0;
        }
        BaseCallback callback = new BaseCallback() {
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                finishLoading();
            }

            @Override
            public void handleResponse(Response response) {
                // firstLoad is cleared before the check, so a later 403 goes through the normal
                // handling.
                if (firstLoad) {
                    firstLoad = false;
                    // on the first load, a 403 for my events only finishes loading
                    if (type == TYPE_MY && response.code() == 403) {
                        finishLoading();
                        return;
                    }
                }
                // Any exception from the base handling is printed and swallowed, and finally
                // ensures the refresh animation always ends.
                try {
                    super.handleResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finishLoading();
                }
            }

            @Override
            public void onSuccess(final String responseString) {
                List<Event> tmp = new ArrayList<>();
                try {
                    JSONArray eventArray = new JSONObject(responseString).getJSONArray("data");
                    // Example: a reply of 10 items moves page from 0 to 1 and keeps loading more
                    // enabled; a reply of 7 leaves page unchanged and disables it.
                    if (eventArray.length() >= PAGE_SIZE) {
                        page++;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }
                    for (int i = 0; i < eventArray.length(); ++i) {
                        JSONObject jsonObject = eventArray.getJSONObject(i);
                        Event event = Event.createByJson(jsonObject);
                        // Each event is saved as it is parsed; a JSONException part way through
                        // returns with nothing shown, but the events saved before it stay saved.
                        event.save();
                        tmp.add(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                showEvents(tmp, isReload);
            }
        };

        // Same type dispatch as reloadEvents; this.page has already been reset when isReload is
        // true.
        switch (type) {
            case TYPE_MY:
                ApiClient2.getMyActivity(callback, this.page, PAGE_SIZE);
                break;
            case TYPE_RECENT:
                ApiClient2.getActivities(callback, recentStartId, this.page, PAGE_SIZE);
                break;
            case TYPE_NEARBY:
            default:
                ApiClient2.getNearByActivity(callback, this.page, PAGE_SIZE);
        }
    }


    /**
     * Public entry point for a full reload from the server.
     */
    public void refresh() {
        ApiClient2.reset();
        requestEvents(true);
    }

    /**
     * synchronized covers only the null check and the post, while the list itself changes in the
     * posted runnable. A null list is ignored.
     */
    private synchronized void showEvents(final List<Event> newEvents, final boolean reload) {
        if (newEvents == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // On reload the adapter is told about the cleared list before the new items
                    // are added.
                    if (reload) {
                        events.clear();
                        adapter.notifyDataSetChanged();
                    }
                    events.addAll(newEvents);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (events != null)
            events.clear();
    }

    /**
     * Asks for confirmation; on confirm, a background thread returns the event's server id, title
     * and cover URL to the hosting activity as RESULT_OK and finishes it.
     */
    private void shareEvent(final Event event) {
        final String content = getString(R.string.dialog_content_share_event, event.getTitle());

        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(getActivity());
        builder.setMessage(content)
                .setNegativeButton(R.string.dialog_btn_no, null)
                .setPositiveButton(R.string.dialog_btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog(R.string.dialog_content_processing);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent result = new Intent();
                                long serverId = event.getEventId();
                                String title = event.getTitle();
                                String thumb = event.getCoverUrl();
                                result.putExtra("event_server_id", serverId);
                                result.putExtra("event_title", title);
                                result.putExtra("event_thumb", thumb);
                                // The keys event_server_id, event_title and event_thumb carry the
                                // event back to whoever started the activity.
                                getActivity().setResult(Activity.RESULT_OK, result);
                                dismissDialog();
                                getActivity().finish();
                            }
                        }).start();
                    }
                })
                .show();
    }
}
