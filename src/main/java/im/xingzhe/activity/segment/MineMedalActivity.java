/*
 * Shows the user's medals in a grid, loaded page by page through ApiClient2, and returns the
 * tapped medal to the caller as the activity result. Pull-to-refresh, started automatically just
 * after creation, calls loadMedals(true) to restart at page 0. The adapter's Refreshable callback
 * calls loadMedals(false) to fetch the next page. Each response is parsed into Medal objects.
 * addMedals then merges them into the shared medals list on the handler's thread, padding with
 * blank medals so the count stays a multiple of three.
 */
package im.xingzhe.activity.segment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.MedalListAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.Medal;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明:
 * 个人成就列表
 */
public class MineMedalActivity extends BaseActivity{

    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.gridview)
    GridView gridview;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.activity_mine_medal)
    LinearLayout activityMineMedal;

    /**
     * Backing list shared with the adapter. It also holds any blank padding medals at the end, so
     * grid positions index straight into it.
     */
    private List<Medal> medals = new ArrayList<>();
    private MedalListAdapter adapter;
    // 末尾用于补齐网格的空成就数量
    private int padding = 0;

    /**
     * Index of the next page to request. A refresh resets it to 0, and it advances only after a
     * full page arrives.
     */
    private int page = 0;
    /**
     * Sent with every request. A response holding at least this many items is treated as having
     * more pages.
     */
    private int pageSize = 24;

    /**
     * Created with the activity, so the Runnables that addMedals posts to it run on the main
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_medal);
        ButterKnife.inject(this);

        initToolbar(false);
        adapter = new MedalListAdapter(this, medals);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
               // Called by the adapter to fetch the next page, appending to the list rather than
               // clearing it.
               loadMedals(false);
            }
        });
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The position indexes medals directly, padding included, and the chosen Medal
                // goes back under the 'medal' extra.
                intent.putExtra("medal", medals.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //设置刷新和刷新的事件回调
        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMedals(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes the grid as the content view, so a pull starts a refresh only when the
                // grid is at its top.
                return super.checkCanDoRefresh(frame, gridview, header);
            }
        });

        // No separate first request is made; the automatic refresh triggers onRefreshBegin, which
        // calls loadMedals(true).
        autoRefresh();
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        if (refreshView != null) {
            // Deferred by 100 ms through the view's message queue instead of being started
            // directly inside onCreate.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * 数据加载完成之后执行此函数
     * 停止刷新
     */
    public void onMedalsLoaded() {
        // Called from both the success and failure paths. It resets the adapter's loaded state,
        // and runOnUiThread lets the header be stopped from whichever thread the callback arrives
        // on.
        adapter.resetLoaded();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    /**-------------
     * 网络请求
     ---------------*/
    /**
     * 网络请求，加载数据
     * @param refresh 是否刷新 true刷新   false加载更多
     */
    private void loadMedals(final boolean refresh) {
        if (refresh) {
            // Loading more keeps the current page, which the last full response already advanced.
            page = 0;
        }
        ApiClient2.getUserMedals(new BaseCallback() {
            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onMedalsLoaded();

            }

            @Override
            public void onSuccess(String response) throws JSONException {
                // Loading state ends before parsing, so a JSONException below still leaves the
                // refresh header stopped.
                onMedalsLoaded();

                List<Medal> list = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("data");
                // With pageSize 24, a response of 24 items advances page and marks the adapter
                // editable for more loading. A response of 10 items leaves page unchanged and
                // passes false.
                if(array.length() >= pageSize){
                    page++;
                    adapter.setEditable(true);
                } else {
                    adapter.setEditable(false);
                }
                for (int i=0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                   // Entries whose mid is not positive are skipped and never become Medal objects.
                   if (JsonUtils.getLong("mid", object) > 0){
                       Medal medal = new Medal(object);
                       list.add(medal);
                   }
                }
                // page was already advanced above, so the next loadMedals(false) requests the
                // following page.
                addMedals(list, refresh);
            }
        }, pageSize, page);
    }

    /**
     * 将网络请求的数据统一添加到 gridview 中
     * @param list 新加载的成就
     * @param clearFirst 是否先清空已有数据
     */
    private void addMedals(final List<Medal> list, final boolean clearFirst) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null){
                    if(clearFirst){
                        medals.clear();
                    } else {
                        // When appending, the placeholders added last time are removed first, so
                        // new medals follow the real ones directly. The isEmpty check stops the
                        // loop once the list is empty.
                        for(int i=0; i<padding && !medals.isEmpty(); i++){
                            medals.remove(medals.size()-1);
                        }
                    }
                    padding = 0;
                    medals.addAll(list);
                    // 用空成就补齐为3的倍数，填满网格的最后一行
                    int extra = medals.size()%3;
                    // Example: 25 medals give extra 1, so padding becomes 2 and two empty Medal
                    // objects bring the count to 27. With 24 medals, extra is 0 and no padding is
                    // added.
                    if(extra > 0 ){
                        padding = 3-extra;
                        for(int i=0; i<3-extra; i++){
                            medals.add(new Medal());
                        }
                    }
                    // The adapter reads medals directly, so it needs this notification after the
                    // list is changed in place.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
