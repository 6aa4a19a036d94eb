/*
 * Shows the user's collected routes with pull-to-refresh. onCreate sets up the list and refresh
 * header and calls autoRefresh, which starts a refresh after 100 ms. The refresh handler calls
 * loadCollections, whose callback parses the server's JSON array into routes marked collected and
 * replaces the list through updateList, showing the empty background when none come back. Tapping
 * a route opens RouteInfoActivity with request code 0, and its return triggers another refresh so
 * changes made there are reflected.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.LushuNormalAdapter;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LushuCollectionActivity extends BaseActivity {
    private final int type = 0;
    @InjectView(R.id.searchView)
    ImageView searchView;
    @InjectView(R.id.createView)
    ImageView createView;
    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.collectionList)
    ListView collectionList;

    /**
     * Pull-to-refresh container; its PtrDefaultHandler turns every pull or autoRefresh into a
     * loadCollections call.
     */
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.emptyBackground)
    RelativeLayout emptyBackground;

    private LushuNormalAdapter adapter;
    private List<Lushu> lushus = new ArrayList<Lushu>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lushu_collection);

        ButterKnife.inject(this);

        searchView.setVisibility(View.GONE);
        createView.setVisibility(View.GONE);
        titleView.setText(R.string.lushu_title_collection);

        adapter = new LushuNormalAdapter(this, lushus);
        adapter.setMode(2);
        collectionList.setAdapter(adapter);
        collectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into lushus, relying on the adapter's ids
                // matching list positions.
                Lushu lushu = lushus.get((int) id);
                Intent intent = new Intent(LushuCollectionActivity.this, RouteInfoActivity.class);
                intent.putExtra("lushu", (Parcelable) lushu);
                startActivityForResult(intent, 0);
            }
        });

        final BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCollections();
            }
        });

        autoRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the route screen opened from the list; any result code, including
        // cancel, refreshes.
        if (requestCode == 0) {
            autoRefresh();
        }
    }

    /**
     * Clears the adapter's dirty state and ends the refresh animation on the main thread; the null
     * check skips the animation call once the view field has been cleared.
     */
    private void finishRefresh() {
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

    /**
     * Posting with a 100 ms delay runs autoRefresh after the current layout pass rather than
     * inside onCreate.
     */
    public void autoRefresh() {
        if (refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    public void loadCollections() {
        ApiClient2.getLushuCollect(new BaseCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                finishRefresh();
                List<Lushu> recommendLushus = new ArrayList<>();

                // A parse error stops the loop at the bad item, but routes parsed before it are
                // kept and still passed to updateList; with items 0 and 1 valid and item 2 bad,
                // two routes are shown.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(jsonArray.getJSONObject(i), true);
                        lushu.setIsCollected(true);
                        recommendLushus.add(lushu);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                updateList(recommendLushus, true);
            }

            @Override
            public void showError(String msg) {
                super.showError(msg);
                App.getInstance().showToast("请求失败！");
                finishRefresh();
            }
        });
    }

    /**
     * Runs on the main thread: the empty background follows the size of the new list, not of the
     * merged one, and clear decides whether the new routes replace or extend the current ones.
     */
    private void updateList(final List<Lushu> list, final boolean clear) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyBackground.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                if (clear) {
                    lushus.clear();
                }
                lushus.addAll(list);
                adapter.notifyDataSetChanged();
                finishRefresh();
            }
        });
    }

    @OnClick(R.id.collectionLushu)
    void onMakeLushuClick() {
        finish();
    }
}
