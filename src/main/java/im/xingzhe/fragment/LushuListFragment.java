/*
 * Shows one kind of route list, chosen by the fragment_type argument: local routes from the
 * database, collected, nearby, followed, or routes from a segment query, each fetched from the
 * server. The list, the adapter and the paging index are shared state: loaders build a fresh list,
 * then copy it into lushuList on the UI thread and notify the adapter. A pull on the refresh view
 * calls reloadData, which picks the loader by type. The adapter's refresh callback asks for the
 * next page. hideLoading starts a refresh after a short delay, and showLoading ends one. With
 * intent_type 2 a tapped route is offered for sharing and returned to the host activity as its
 * result.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.map.RouteDetailMapActivity;
import im.xingzhe.activity.segment.SegmentMineActivity;
import im.xingzhe.adapter.LushuNormalAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.model.event.LushuEvent;
import im.xingzhe.model.event.UnreadLushuInfoEvent;
import im.xingzhe.model.json.LushuModifyTime;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.mvp.view.fragment.BaseViewFragment;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.XingzheApi;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.StyledAlertDialogBuilder;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuListFragment extends BaseViewFragment {
    /**
     * Injected fields stay package-visible because the generated injector assigns them directly,
     * and they are null again after its reset.
     */
    @InjectView(R.id.listView)
    ListView listView;
    /**
     * Set only by addSegmentHeader, so the segment-count helpers need the typeMySegment mode.
     */
    private TextView segmentCountText;
    private View newSegmentFlag;
    /**
     * Written by the parser in loadSegmentCount; a response that fails to parse leaves the
     * previous count here, 0 at first.
     */
    private int segmentCount;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.emptyBackground)
    View emptyBackground;

    private LushuNormalAdapter adapter;
    private boolean fromSportMap = false;

    public static final String fragmentTypeKey = "fragment_type";
    public static final int typeLocal = 1;//本地
    public static final int typeCollected = 2;//收藏
    public static final int typeNearby = 3;//广场
    public static final int typeFollowed = 4;//已加入
    public static final int typeMySegment = 5; //我的路书列表
    public static final int typeSharedRoute = 6; //分享线路列表

    /**
     * Always overwritten in onCreate from the fragment_type argument; a type with no case in
     * reloadData, such as typeSharedRoute, loads nothing.
     */
    private int fragmentType = 0;
    /**
     * The initial 1 is replaced in onCreate by getInt, which yields 0 when intent_type is absent,
     * and then item taps do nothing. Value 1 opens a route and shows checkboxes; value 2 offers
     * the route for sharing.
     */
    private int intentType = 1;

    private static final int requestCodeMakeLushu = 1;
    private static final int pageSize = 20;//分页大小
    /**
     * The same list object is handed to the adapter, so loaders must clear and fill it in place
     * rather than assign a new list.
     */
    private List<Lushu> lushuList = new LinkedList<>();
    /**
     * One index serves every server loader, since an instance only ever runs the loader for its
     * own type.
     */
    private int pageIndex = 0;//分页索引

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; the fragment expects to be created with an arguments
        // bundle.
        fragmentType = getArguments().getInt(fragmentTypeKey);
        intentType = getArguments().getInt("intent_type");
        fromSportMap = getArguments().getBoolean("from_sport_map");
        IntentFilter filter = new IntentFilter();
        //添加路书图片广播
        filter.addAction("im.xingzhe.com.uploadedLushuImage");
        //添加路书下载广播
        filter.addAction("im.xingzhe.com.downLushu");
        // Registered on the host activity and removed in onDestroy; both calls must stay paired or
        // the receiver leaks or unregistering throws.
        getActivity().registerReceiver(lushuReceiver,filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration on the shared bus is paired with unregister in onDetach and is what lets
        // the @Subscribe handler onLushuEvent be called.
        SharedHolder.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lushu_list, container, false);
        ButterKnife.inject(this, rootView);
        // The segment header must be added before setAdapter below, so it is set up before the
        // adapter is attached.
        if(fragmentType == typeNearby) {
            MobclickAgent.onEventValue(getActivity(),"v20_lushu_nearby",null,1);
        } else if(fragmentType == typeMySegment) {
            addSegmentHeader();
        }
        adapter = new LushuNormalAdapter(getActivity(),lushuList);
        adapter.setMode(fragmentType);
        adapter.setShowCheckbox((intentType == 1));
        adapter.setToastOnAdd(fromSportMap);
        // Called by the adapter to fetch the next page: isFirstPage is false, so results are
        // appended and pageIndex keeps the value advanced by the previous full page. Local and
        // collected lists have no further pages.
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                if (fragmentType == typeNearby) {
                    loadNearbyPage(false);
                } else if (fragmentType == typeMySegment) {
                    loadSegmentLushus(false);
                } else if (fragmentType == typeFollowed) {
                    loadFollowedPage(false);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report a negative id, as with the segment header in typeMySegment
                // mode, and are ignored.
                if(id < 0) {
                    return;
                }
                // Uses the adapter's item id as the index into lushuList, not the list position,
                // so the header row does not shift the index.
                Lushu lushu = lushuList.get((int) id);
                if (intentType == 1) {
                    Intent intent;
                    if (fragmentType  == typeLocal) {
                        // Local routes with source type 2, or those that cannot be uploaded, open
                        // on the map screen by database id; every other case opens the info
                        // screen.
                        if(lushu.getSourceType() == 2 || !lushu.isUploadEnable()) {
                            intent = new Intent(getActivity(),RouteDetailMapActivity.class);
                        } else {
                            intent = new Intent(getActivity(), RouteInfoActivity.class);
                        }
                        intent.putExtra("lushu_id", lushuList.get((int) id).getId());
                    } else {
                        intent = new Intent(getActivity(), RouteInfoActivity.class);
                        intent.putExtra("lushu", (Parcelable) lushu);
                    }
                    startActivity(intent);
                } else if(intentType == 2){
                    showShareDialog(lushuList.get((int)id));
                }

            }
        });

        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Each pull-to-refresh, including the one started by hideLoading, reloads the first page
        // of the current type.
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                reloadData();
            }
        });

        // Starts the first load: hideLoading begins an auto refresh 100 ms later, which runs the
        // handler above.
        hideLoading();
        return rootView;
    }


    /**
     * Builds the clickable header for the segment mode, shows the new-segment flag from settings,
     * then requests the segment count from the server.
     */
    private void addSegmentHeader() {

        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_my_segment_header, null, false);
        segmentCountText = (TextView) header.findViewById(R.id.tvRankingValue);
        newSegmentFlag = header.findViewById(R.id.flagNewSegment);
        newSegmentFlag.setVisibility(AppSettings.getInstance().hasNewSegment()?View.VISIBLE:View.GONE);
        header.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SegmentMineActivity.class);
                // Request code 79 is skipped in onActivityResult, so coming back from the segment
                // screen triggers no reload.
                startActivityForResult(intent, 79);
                // Clearing the flag in settings, posting an unread event with 0 and hiding the dot
                // happen once, only on the first click after a new segment.
                if(AppSettings.getInstance().hasNewSegment()){
                    AppSettings.getInstance().setHasNewSegment(false);
                    SharedHolder.getInstance().post(new UnreadLushuInfoEvent(0));
                    newSegmentFlag.setVisibility(View.GONE);
                }
            }
        });

        listView.addHeaderView(header);
        loadSegmentCount();
    }

    /**
     * Fetches the count on the io scheduler, parses data.segment_count, then updates user and text
     * on the main thread. Network or other errors reach onError and are dropped, so the text keeps
     * its last value.
     */
    public void loadSegmentCount() {
        Call call = ApiClient2.getSegmentMyCount();

        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Integer>() {

                    @Override
                    public Integer call(String response) {
                        return parseSegmentCount(response);
                    }

                    public Integer parseSegmentCount(String response) {
                        JSONObject dataObject;
                        try {
                            dataObject = JsonUtils.getJSONObject("data", new JSONObject(response));
                            // Stored in the field so a later parse failure falls back to the last
                            // good count.
                            segmentCount = JsonUtils.getInt("segment_count", dataObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return segmentCount;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(Integer response) {
                        showSegmentCount(response);
                    }

                    public void showSegmentCount(Integer response) {
                        updateSegmentCount(response);
                    }
                });
    }

    /**
     * Saves the current user only when the count has changed; the text is refreshed either way.
     */
    private void updateSegmentCount(int count) {
        User user = App.getInstance().getCurrentUser();
        if (user != null && user.getSegmentCount() != count) {
            user.setSegmentCount(count);
            user.save();
            App.getInstance().setCurrentUser(user);
        }
        refreshSegmentCountText();
    }

    private void refreshSegmentCountText() {
        User user = App.getInstance().getCurrentUser();
        // The format gives text such as "12 条", length 4; the spans below run from 0 to length
        // minus 1, so "12 " is bold, 1.5 times larger and 90 percent as wide while the last
        // character stays plain.
        SpannableString span = new SpannableString(String.format("%d 条", user != null ? user.getSegmentCount() : 0));
        span.setSpan(new StyleSpan(Typeface.BOLD), 0,span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new RelativeSizeSpan(1.5f), 0, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ScaleXSpan(0.9f), 0, span.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        segmentCountText.setText(span);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bus events end the loading state: event 0 in local and followed modes, and event 1 or 2 in
     * collected mode; other pairs are ignored. Before onCreateView has built the adapter, events
     * are skipped.
     */
    @Subscribe
    public void onLushuEvent(LushuEvent event) {
        if(adapter == null) return;
        int eventId = event.getEventId();
        if((fragmentType == 1 || fragmentType == 4) && eventId == 0) {
            hideLoading();
        }
        if(fragmentType == 2 && (eventId == 2 || eventId == 1))
            hideLoading();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(lushuReceiver);
    }

    /**
     * Reacts only in local mode: a download broadcast reloads the list via hideLoading, and an
     * uploaded-image broadcast just redraws the current rows.
     */
    private BroadcastReceiver lushuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(fragmentType == 1 && intent.getAction().equals("im.xingzhe.com.downLushu")) {
                hideLoading();
            } else if(fragmentType == 1 && "im.xingzhe.com.uploadedLushuImage".equals(intent.getAction())) {
                //更新列表数据
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reloads the current type only for result codes 4352 and 4353; the log line records the codes
     * either way.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data) {
        BikeLogger.logVerbose("dev", "[LushuListFragment] processActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode
            + ", fragmentType = " + fragmentType);
        if (resultCode == 4352 || resultCode == 4353) {
            this.reloadData();
        }
    }

    /**
     * Despite the name, this schedules autoRefresh 100 ms later, which starts the pull-to-refresh
     * and so calls reloadData. Before the views are injected it does nothing.
     */
    @Override
    public void hideLoading() {
        if(refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            },100);
        }
    }

    /**
     * Clears the adapter's dirty state and ends the refresh animation on the UI thread, so it can
     * be called from network callbacks; the refresh view is checked because it may be null after
     * the view is gone.
     */
    @Override
    public void showLoading() {
        adapter.clearDirty();
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshView != null) {
                        refreshView.refreshComplete();
                    }
                }
            });
        }
    }

    @OnClick(R.id.makeLushu)
    void onMakeLushuClick() {
        startMakeLushu();
    }


    /**
     * Every branch starts from the first page; types with no case here, 0 and typeSharedRoute,
     * leave the list unchanged.
     */
    private void reloadData() {
        switch (fragmentType) {
            case typeLocal:
                loadLocalLushus();
                break;
            case typeCollected:
                loadCollectedLushus();
                break;
            case typeNearby:
                loadNearbyPage(true);
                break;
            case typeFollowed:
                loadFollowedPage(true);
                break;
            case typeMySegment:
                loadSegmentLushus(true);
                break;
        }

    }

    /**
     * 收藏的路线
     */
    public void loadCollectedLushus() {
        // The collected list is not paged: each success replaces the whole list, and every parsed
        // route is marked as collected.
        ApiClient2.getLushuCollect(new BaseCallback() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
                // Ends the refresh before parsing; displayLushus ends it again later, which is
                // harmless.
                showLoading();
                List<Lushu> lushuList = new ArrayList<>();
                // An element that fails to parse stops the loop but keeps the routes parsed before
                // it, and those are still displayed.
                try {
                    JSONArray array = new JSONArray(responseString);
                    for (int i = 0; i < array.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(array.getJSONObject(i), true);
                        lushu.setIsCollected(true);
                        lushuList.add(lushu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                displayLushus(lushuList, true);
            }

            @Override
            public void showError(String result) {
                super.showError(result);
                App.getInstance().showToast("请求失败！");
                showLoading();
            }
        });
    }

    /**
     * 加入的路线
     */
    private void loadFollowedPage(final boolean isFirstPage) {
        if(isFirstPage) {
            pageIndex = 0;
        }
        ApiClient2.getMyLushus(new BaseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<Lushu> lushuList = new ArrayList<Lushu>();
                try {
                    JSONArray array = new JSONArray(responseString);
                    if(array.length() >= pageSize) {
                        pageIndex += 1;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(array.getJSONObject(i), true);
                        lushuList.add(lushu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed parse still reaches displayLushus with an empty or partial list, so a
                // first-page call can empty the list.
                displayLushus(lushuList, isFirstPage);
            }

            @Override
            public void showError(String result) {
                super.showError(result);
                // On failure the index is left as it was and only the refresh is ended, so the
                // same page is asked for again next time.
                showLoading();
            }
        },pageIndex);
    }

    /**
     * Same paging rules as loadFollowedPage, but the rows come from a query search with a null
     * query and the fixed argument 7, passing the page index and size explicitly.
     */
    private void loadSegmentLushus(final boolean isFirstPage) {
        if(isFirstPage) {
            pageIndex = 0;
        }
        ApiClient2.searchLushuByQuery(new BaseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<Lushu> lushuList = new ArrayList<Lushu>();
                try {
                    JSONArray array = new JSONArray(responseString);
                    if(array.length() >= pageSize) {
                        pageIndex += 1;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(array.getJSONObject(i), true);
                        lushuList.add(lushu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                displayLushus(lushuList, isFirstPage);
            }

            @Override
            public void showError(String result) {
                super.showError(result);
                showLoading();
            }
        }, null, 7, pageIndex, pageSize);
    }

    /**
     * 广场的路线
     */
    private void loadNearbyPage(final boolean isFirstPage) {
        if (isFirstPage) {
            pageIndex = 0;
        }
        ApiClient2.searchLushu(new BaseCallback() {
            @Override
            public void onSuccess(String responseString) {
                List<Lushu> lushuList = new ArrayList<Lushu>();
                try {
                    JSONArray array = new JSONArray(responseString);
                    if (array.length() >= pageSize) {
                        pageIndex += 1;
                        adapter.setEditable(true);
                    } else {
                        adapter.setEditable(false);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Lushu lushu = Lushu.parseLushuByServer(array.getJSONObject(i), true);
                        lushuList.add(lushu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                displayLushus(lushuList, isFirstPage);
            }

            @Override
            public void showError(String result) {
                super.showError(result);
                showLoading();
            }
        }, pageIndex, pageSize);
    }

    /**
     * 本地路线
     */
    private void loadLocalLushus() {
        // Queries the database on the UI thread, shows the empty view when no local routes exist,
        // replaces the list, then starts a background check of server modify times. Does nothing
        // if the fragment is detached.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Lushu> lushuList = queryLushus();
                    emptyBackground.setVisibility(View.GONE);
                    if (lushuList.size() == 0 && fragmentType == typeLocal) {
                        emptyBackground.setVisibility(View.VISIBLE);
                    }
                    LushuListFragment.this.lushuList.clear();
                    LushuListFragment.this.lushuList.addAll(lushuList);
                    adapter.notifyDataSetChanged();
                    // Runs after the list is shown, so rows are first drawn from the database and
                    // redrawn only if the sync flags a change.
                    syncLushuModifyTimes(lushuList);
                    showLoading();
                }
            });
        }
    }

    /**
     * Picks the share list for intent_type 2, or else all routes. In the full list, server-backed
     * routes with source type 2 and server type 1 have updateOldVersion applied before they are
     * returned.
     */
    private List<Lushu> queryLushus() {
        List<Lushu> lushuList;
        if (intentType == 2) {
            lushuList = Lushu.getShareLushuList();
        } else {
            lushuList = Lushu.getAllList();
            for (Lushu lushu : lushuList) {
                if (lushu.getServerId() > 0 && lushu.getSourceType() == 2
                        && lushu.getServerType() == 1) {
                    lushu.updateOldVersion(0, true);
                }
            }
        }
        return lushuList;
    }

    /**
     * Compares each server modify time with the matching local route and marks those needing an
     * update. Once set, the flag is never cleared here, because isNeedUpdate keeps needSync true.
     * For example, local updateTime 100 against server 150 sets the flag and stores 150; a later
     * check with 150 still counts the route as changed.
     */
    private void syncLushuModifyTimes(List<Lushu> lushuList) {
        XingzheApi.getLushuModifyTimes(lushuList)
                .flatMap(new Func1<List<LushuModifyTime>, Observable<List<Lushu>>>() {
                    @Override
                    public Observable<List<Lushu>> call(List<LushuModifyTime> lushuModifyTimes) {
                        return markUpdatedLushus(lushuModifyTimes);
                    }

                    public Observable<List<Lushu>> markUpdatedLushus(List<LushuModifyTime> lushuModifyTimes) {
                        List<Lushu> changedLushus = new ArrayList<>();
                        for (LushuModifyTime lushuModifyTime : lushuModifyTimes) {
                            // Server ids with no local route are skipped and do not count as
                            // changed.
                            Lushu localLushu = Lushu.getByServerId(lushuModifyTime.getId());
                            if (localLushu == null) {
                                continue;
                            }
                            boolean needSync = lushuModifyTime.getModifyTime() > localLushu.getUpdateTime() || localLushu.isNeedUpdate();
                            if (needSync) {
                                localLushu.setNeedUpdate(true);
                                changedLushus.add(localLushu);
                            } else {
                                localLushu.setNeedUpdate(false);
                            }
                            // The server time is saved even when no update is needed, so the next
                            // check compares with the latest known value.
                            localLushu.setUpdateTime(lushuModifyTime.getModifyTime());
                            localLushu.save();
                        }
                        return Observable.just(changedLushus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Lushu>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors from the modify-time request are dropped; the list keeps what
                    // loadLocalLushus showed.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<Lushu> lushuList) {
                        refreshChangedLushus(lushuList);
                    }

                    // Reloads the whole list from the database so the new flags are shown, and
                    // only when at least one route changed.
                    public void refreshChangedLushus(List<Lushu> changedLushus) {
                        if (changedLushus != null && changedLushus.size() > 0) {
                            List<Lushu> updatedLushus = queryLushus();
                            LushuListFragment.this.lushuList.clear();
                            LushuListFragment.this.lushuList.addAll(updatedLushus);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Applies parsed rows on the UI thread: the first page replaces the list, later pages append.
     * The empty view appears only in local mode. Nothing happens if the fragment is detached.
     */
    private void displayLushus(final List<Lushu> lushuList, final boolean isFirstPage) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyBackground.setVisibility(View.GONE);
                    if (lushuList.size() == 0 && fragmentType == typeLocal) {
                        emptyBackground.setVisibility(View.VISIBLE);
                    }
                    if (isFirstPage) {
                        LushuListFragment.this.lushuList.clear();
                    }
                    LushuListFragment.this.lushuList.addAll(lushuList);
                    adapter.notifyDataSetChanged();
                    showLoading();
                }
            });
        }
    }

    /**
     * Shows the choice dialog for creating a route with this fragment as the result target, so the
     * outcome comes back under requestCodeMakeLushu.
     */
    public void startMakeLushu() {
        if(getActivity() == null) return;
        LushuHelper.showLushuChoiceDialog(getContext(), null, this, requestCodeMakeLushu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful create shows a tip and reloads. The same result then falls through to
        // processActivityResult, since code 1 is neither 77 nor 79, but RESULT_OK matches neither
        // reload code there.
        if (requestCode == requestCodeMakeLushu && resultCode == Activity.RESULT_OK) {
            LushuHelper.showCreateLushuTip(getContext());
            this.hideLoading();
        }
        // Code 77 always reloads, code 79 from the segment header does nothing more, and any other
        // code goes to processActivityResult.
        if (requestCode == 77) {
            this.hideLoading();
        } else if(requestCode != 79){
            this.processActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks the user to confirm sharing the tapped route; on confirmation a background thread puts
     * its server id, uuid and title in the host activity's result and finishes the activity. The
     * negative button has no listener and only closes the dialog.
     */
    private void showShareDialog(final Lushu lushu) {
        String content = getString(R.string.dialog_content_share_lushu, lushu.getTitle());
        new StyledAlertDialogBuilder(getActivity())
                .setMessage(content)
                .setNegativeButton(R.string.dialog_btn_no, null)
                .setPositiveButton(R.string.dialog_btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The processing message stays up until dismissDialog on the background
                        // thread, just before the activity closes.
                        showMessageRes(R.string.dialog_content_processing, true, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                long lushuId = lushu.getServerId();
                                String lushuUUID = lushu.getUuid();
                                String lushuTitle = lushu.getTitle();
                                intent.putExtra("lushu_server_id", lushuId);
                                intent.putExtra("lushu_uuid", lushuUUID);
                                intent.putExtra("lushu_title", lushuTitle);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                dismissDialog();
                                getActivity().finish();
                            }
                        }).start();
                    }
                })
                .show();
    }
}
