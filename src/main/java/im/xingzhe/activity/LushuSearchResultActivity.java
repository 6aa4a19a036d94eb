/*
 * Shows route (lushu) search results either by keyword or by start and end coordinates, as chosen
 * by the intent's style extra. onCreate wires the adapter, item clicks and pull-to-refresh, then
 * starts an automatic refresh. Each search callback parses one JSON array page, updates the shared
 * pageIndex, hands the rows to showResults on the UI thread and ends the refresh animation through
 * finishLoading. Clicking a server type 2 row that has no local id downloads it first, possibly
 * after a credit confirmation, and then opens it; any other row opens directly. lushus backs the
 * adapter and is changed only inside showResults on the UI thread.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.map.RouteDetailMapActivity;
import im.xingzhe.adapter.LushuNormalAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.model.database.LevelHP;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.level.RuleConsume;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.LushuHelper;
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

/**
 * 路书搜索结果
 */
public class LushuSearchResultActivity extends BaseActivity {

    /**
     * With this style, pull-to-refresh falls through to a position search, while the adapter's
     * load-more callback does nothing.
     */
    private static final int STYLE_DEFAULT = 0;

    /**
     * 关键词搜索
     */
    private static final int STYLE_KEYWORD = 1;

    /**
     * 起终点位置搜索
     */
    private static final int STYLE_POSITION= 2;

    @InjectView(R.id.listView)
    ListView listView;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.emptyBackground)
    View emptyBackground;

    private String keyword;
    /**
     * A coordinate counts as set only when it is positive; searchByPosition reads these four
     * values to pick the search type.
     */
    private double startLat, startLng, endLat, endLng;
    /**
     * Zero-based page to request next. A refresh resets it to 0, and it advances only after a full
     * page arrives.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private int style;
    private LushuNormalAdapter adapter;
    /**
     * Shared with the adapter, so it is mutated only in showResults on the UI thread, followed by
     * notifyDataSetChanged.
     */
    private List<Lushu> lushus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_search_result);
        // inject must follow setContentView because it looks the views up in the inflated layout.
        ButterKnife.inject(this);

        initToolbar(true);
        // A missing style falls back to STYLE_DEFAULT, which leaves keyword null and all
        // coordinates at 0.
        style = getIntent().getIntExtra("style", STYLE_DEFAULT);
        if (style == STYLE_KEYWORD) {
            keyword = getIntent().getStringExtra("keyword");
        } else if (style == STYLE_POSITION) {
            startLat = getIntent().getDoubleExtra("startLat", 0);
            startLng = getIntent().getDoubleExtra("startLng", 0);
            endLat = getIntent().getDoubleExtra("endLat", 0);
            endLng = getIntent().getDoubleExtra("endLng", 0);
            BikeLogger.logDebug("hh", startLat + "," + startLng + "," + endLat + "," + endLng);
        }

        adapter = new LushuNormalAdapter(this, lushus);
        adapter.setMode(6);
        // The adapter calls this to fetch the next page; refresh is false, so pageIndex is kept
        // and results are appended.
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                if (style == STYLE_KEYWORD) {
                    searchByKeyword(false);
                } else if (style == STYLE_POSITION) {
                    searchByPosition(false);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by casting the item id to a list index, which holds only
                // while the adapter's ids match positions in lushus.
                Lushu lushu = lushus.get((int) id);
                // A server type 2 route without a local id has to be downloaded, under the
                // free-count or credit rules, before it can be opened.
                if (lushu.getServerType() == 2 &&
                        lushu.getId() == null) {
                    handleLushuClick(lushu);
                } else {
                    openLushu(lushu);
                }
            }
        });

        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Both the pull gesture and autoRefresh end here; refresh true resets paging and replaces
        // the whole list.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (style == STYLE_KEYWORD) {
                    searchByKeyword(true);
                } else {
                    searchByPosition(true);
                }
            }
        });
        startRefresh();
    }

    /**
     * The 100 ms postDelayed moves autoRefresh out of onCreate into a later pass of the UI message
     * queue. The null guard skips it if the views are already gone.
     */
    private void startRefresh() {
        if (refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * clearDirty runs on whatever thread delivered the callback, while refreshComplete is posted
     * to the UI thread. The null check covers views that were reset in the meantime.
     */
    private void finishLoading() {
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
     * Server type 2 opens the map screen with only the local id. Any other type opens
     * RouteInfoActivity with a new Lushu carrying just the id, server id, title and uuid, plus the
     * search_click flag, under request code 76.
     */
    private void openLushu(Lushu lushu) {
        Intent intent;
        if (lushu.getServerType() == 2) {
            intent = new Intent(LushuSearchResultActivity.this,
                    RouteDetailMapActivity.class);
            intent.putExtra("lushu_id", lushu.getId());
        } else {
            intent = new Intent(this, RouteInfoActivity.class);
            intent.putExtra("search_click", true);
            Lushu l = new Lushu();
            l.setId(lushu.getId());
            l.setServerId(lushu.getServerId());
            l.setTitle(lushu.getTitle());
            l.setUuid(lushu.getUuid());
            intent.putExtra("lushu", (Parcelable) l);
        }
        startActivityForResult(intent, 76);
    }

    /**
     * Paging example: a refresh that returns 20 rows sets pageIndex to 1 and makes the adapter
     * editable. The next adapter refresh asks for page 1; a reply of 7 rows appends them, leaves
     * pageIndex at 1 and turns editable off.
     */
    private void searchByKeyword(final boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }
        ApiClient2.searchLushuByQuery(new BaseCallback(LushuSearchResultActivity.this) {
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                finishLoading();
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {
                List<Lushu> data = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    // Only a full page advances pageIndex; a short or empty page leaves it where
                    // it is, so the same page would be requested again.
                    if (jsonArray.length() >= pageSize) {
                        pageIndex++;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(jsonArray.getJSONObject(i), false);
                        data.add(lushu);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
                showResults(data, refresh);
                finishLoading();
            }
        }, keyword, 0, pageIndex, pageSize);
    }

    private void searchByPosition(final boolean refresh) {
        if (refresh) {
            pageIndex = 0;
        }
        int type;
        // Example: a start of (30.5, 114.3) with the end cleared to 0 gives type 4, an end alone
        // gives 5, both give 6 and neither gives 0. A zero or negative value makes that point
        // count as absent.
        if (startLat > 0 && startLng > 0 && endLat > 0 && endLng > 0) {
            type = 6;
        } else if (startLat > 0 && startLng > 0) {
            type = 4;
        } else if (endLat > 0 && endLng > 0) {
            type = 5;
        } else {
            type = 0;
        }
        ApiClient2.searchLushuByArea(new BaseCallback(LushuSearchResultActivity.this) {
            @Override
            public void handleFailure(Request request, IOException e) {
                super.handleFailure(request, e);
                finishLoading();
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {
                List<Lushu> data = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    if (jsonArray.length() >= pageSize) {
                        pageIndex++;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(jsonArray.getJSONObject(i), false);
                        data.add(lushu);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    data = null;
                }
                showResults(data, refresh);
                finishLoading();
            }
        }, type, startLat, startLng, endLat, endLng, pageIndex, pageSize);
    }

    /**
     * Null means a parse failure and changes nothing. On refresh, an empty page clears the list
     * and shows emptyBackground; when appending, an empty page keeps the existing rows.
     */
    private void showResults(final List<Lushu> results, final boolean refresh) {
        if (results == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    if (refresh) {
                        lushus.clear();
                    }
                    lushus.addAll(results);
                    adapter.notifyDataSetChanged();

                    if (lushus.size() > 0) {
                        emptyBackground.setVisibility(View.GONE);
                    } else {
                        emptyBackground.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * The download costs no credits when the route is already marked exported or the level manager
     * still grants permission 1. Otherwise the user is asked to confirm spending credits.
     */
    private void handleLushuClick(final Lushu lushu) {
        if (lushu.isExport()
                || LevelManager.getInstance().hasPermission(1)) {
            // 已转录或仍有免费次数
            downloadLushu(lushu, false);
        } else {
            showConsumeDialog(lushu);
        }
    }

    private void downloadLushu(final Lushu lushu, final boolean isConsume) {
        showLoadingDialog(R.string.dialog_downloading);
        // The source type is set before the request so that whichever save or parse path runs
        // afterwards sees it.
        lushu.setSourceType(2);
        ApiClient2.downloadLushuByUuidCb(new BaseCallback() {
            // Filled in handleResponse before super passes the body on to onSuccess, so onSuccess
            // knows the final request URL and can choose the format from it.
            private String requestUrl = null;

            @Override
            public void handleResponse(Response response) throws IOException {
                requestUrl = response.request().url().toString();
                super.handleResponse(response);
            }

            @Override
            public void onSuccess(String responseString) throws JSONException {
                BikeLogger.logVerbose("zdf", "downloadLushu, requestUrl = " + requestUrl);
                // The lowercased URL suffix picks the handling. On http domain 1, ".gpx" is saved
                // as GPX cache and ".json" is parsed as a route; on other domains the suffixes
                // carry a "test" ending. Anything else is saved as GPX. Example: ".../a.JSON" on
                // domain 1 becomes ".json" and goes to parseRoute.
                if (requestUrl.toLowerCase().endsWith(App.getInstance().getHttpDomain() == 1 ? ".gpx" : ".gpxtest")) {

                    // gpx格式，保存gpx数据文件
                    LushuHelper.saveLushuCache(responseString, lushu);
                } else if (requestUrl.toLowerCase().endsWith(App.getInstance().getHttpDomain() == 1 ? ".json" : ".jsontest")) {

                    //json格式，解析路线
                    LushuHelper.parseRoute(responseString, null, lushu, lushu.getSourceType());

                } else {

                    //默认处理逻辑，保存gpx数据文件
                    LushuHelper.saveLushuCache(responseString, lushu);
                }

                dismissDialog();
                // Result code 4352 is returned to whoever started this screen once it finishes.
                setResult(4352);
                handleDownloadResult(lushu, isConsume);

                // Sent only after the save or parse above has run, so receivers see the stored
                // route.
                App.getInstance().sendBroadcast(new Intent("im.xingzhe.com.downLushu"));
            }
        }, lushu.getServerType(), lushu.getServerId(), lushu.getUuid());
    }

    /**
     * Success is judged only by the lushu having gained a local id while it was saved or parsed;
     * for rows reached from handleLushuClick, openLushu then takes the map-screen branch.
     * isConsume picks the message. If true, it shows the credit cost from the level rule. If
     * false, it spends one free use unless the route is exported and appends the remaining count
     * from LevelHP.
     */
    public void handleDownloadResult(Lushu lushu, boolean isConsume) {
        if (lushu != null && lushu.getId() != null) {
            String message = getString(R.string.mine_level_toast_export_to_lushu_successful);

            if (isConsume) {
                RuleConsume ruleConsume = LevelManager.getInstance().getLevelRule().getRuleConsume();
                if (ruleConsume != null) {
                    message += getString(R.string.mine_level_toast_consume_credits,
                            ruleConsume.getWorkoutExport());
                }
            } else {
                if (!lushu.isExport()) {
                    // 非转录路线，消耗一次免费次数
                    LevelManager.getInstance().consumePermission(1);
                }

                LevelHP levelHP = LevelManager.getInstance().getLevelHP();
                if (levelHP != null) {
                    message += getString(R.string.mine_level_toast_consume_count,
                            levelHP.getWorkoutExport());
                }
            }

            App.getInstance().showToast(message);

            // 阅读该路线
            openLushu(lushu);
        } else {
            App.getInstance().showToastRes(R.string.mine_level_toast_export_to_lushu_failed);
        }
    }

    /**
     * Confirming starts the download with isConsume true; cancel just closes the dialog and
     * downloads nothing.
     */
    public void showConsumeDialog(final Lushu lushu) {
        StyledAlertDialogBuilder dialog = new StyledAlertDialogBuilder(this);
        dialog.setMessage("当日免费转路书已超过次数限制，是否花费10积分下载？")
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadLushu(lushu, true);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null).show();
    }
}
