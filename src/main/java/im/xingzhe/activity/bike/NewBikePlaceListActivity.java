/*
 * Shows a paged list of places near the user's stored location in a pull-to-refresh RecyclerView,
 * acting as the view half of a PlaceListPresenter. Both a pull (or an automatic refresh) and the
 * adapter's load-more callback call presenter.onMapStateChanged with the shared location,
 * isRefreshing flag and page counter. The presenter answers through showPlaces and
 * hidePlaceLoading. showPlaces replaces the list after a refresh and appends after a load-more,
 * and it advances the page when a full batch arrives. Tapping a row opens the place's detail
 * screen, and the menu leads to search, collection, creation and management screens, the last
 * three only after login.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.model.LatLng;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.bike.adapter.NewBikePlaceListAdapter;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.presenter.PlaceListPresenter;
import im.xingzhe.activity.bike.view.PlaceListView;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.DividerItemDecoration2;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 新的车铺列表
 */
public class NewBikePlaceListActivity extends BaseViewActivity implements PlaceListView {

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.listView)
    RecyclerView mRecyclerView;

    private PlaceListPresenter presenter;
    private List<Place> places;
    private NewBikePlaceListAdapter adapter;
    /**
     * Read once in initViews. Every request and every distance in withDistances is measured from
     * this point.
     */
    private LatLng location;
    /**
     * True when the last request came from pull-to-refresh, false when it came from load-more.
     * showPlaces reads it to decide whether to clear the list before adding the new batch.
     */
    private boolean isRefreshing;
    /**
     * A no-argument Handler posts to the looper of the thread that constructs the activity.
     * hidePlaceLoading uses it to finish the refresh animation there.
     */
    private Handler handler = new Handler();
    /**
     * Page index passed with every request. Only showPlaces changes it, adding one per full batch.
     */
    private int page = 0;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showPlaces checks it before use.
     */
    private MenuItem shopManageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bike_place_list);
        initToolbar(true);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one request from elsewhere causes exactly one
        // reload on the next resume.
        if (AppSettings.getInstance().isBikePlaceRefresh()) {
            AppSettings.getInstance().setBikePlaceRefresh(false);
            showPlaceLoading();
        }
    }

    public void initViews() {
        ButterKnife.inject(this);
        location = AppSettings.getInstance().getCurLocation();
        // Without a location the method stops here. No presenter, adapter or listeners are
        // created, and the list stays empty.
        if (location == null) {
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        presenter = new PlaceListPresenter(this);
        // This list is handed to the adapter and is also what row clicks index into. showPlaces
        // mutates it in place so both stay in step.
        places = new ArrayList<>();
        adapter = new NewBikePlaceListAdapter(this, places, true);
        adapter.setLoadMoreListener(new Refreshable() {
            @Override
            public void refresh() {
                // A load-more is not a refresh, so showPlaces will append the batch for the
                // current page.
                isRefreshing = false;
                presenter.onMapStateChanged(location, isRefreshing, page, 0);
            }
        });
        adapter.setItemClickListener(new NewBikePlaceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                MobclickAgent.onEventValue(NewBikePlaceListActivity.this, "v20_shop_information", null, 1);
                // pos is used directly as an index into places, which holds the same rows the
                // adapter shows.
                Place place = places.get(pos);
                Intent intent = new Intent(NewBikePlaceListActivity.this, BikePlaceDetailActivity.class);
                // The cast picks the Parcelable overload of putExtra, so Place must implement
                // Parcelable or this throws ClassCastException.
                intent.putExtra("place", (Parcelable) place);
                startActivity(intent);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, 1));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        BikeHeader bikeHeader = new BikeHeader(this);
        refreshView.setHeaderView(bikeHeader);
        refreshView.addPtrUIHandler(bikeHeader);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Marks the request as a refresh, so showPlaces clears the old rows before adding
                // the new ones.
                isRefreshing = true;
                presenter.onMapStateChanged(location, isRefreshing, page, 0);
            }
        });

        // Starts the first load. autoRefresh triggers onRefreshBegin above, which sends the
        // request.
        showPlaceLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bick_place_list, menu);
        shopManageItem = menu.findItem(R.id.action_shop_manage);
        // Shown only when the discount preference is set. showPlaces re-applies the same check
        // after each load.
        shopManageItem.setVisible(BikePlaceDiscountPrefs.getInstance().isNewBikePlaceDiscount());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each login-guarded case redirects to login and breaks without opening its screen. Every
        // case then still reaches the super call.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(NewBikePlaceListActivity.this, BikePlaceSearchActivity.class));
                break;
            case R.id.action_shop_collect:
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    break;
                }
                MobclickAgent.onEventValue(this, "v20_shop_collection_mine", null, 1);
                Intent intentCollect = new Intent();
                intentCollect.setClass(this, BikePlaceCollectionActivity.class);
                startActivity(intentCollect);
                break;
            case R.id.action_shop_add:
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    break;
                }
                MobclickAgent.onEventValue(this, "v20_shop_creation", null, 1);
                Intent intent = new Intent();
                intent.setClass(NewBikePlaceListActivity.this, AddBikePlaceActivity.class);
                startActivity(intent);
                break;
            case R.id.action_shop_manage:
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    break;
                }
                startActivity(new Intent(NewBikePlaceListActivity.this, BikePlaceManagerListActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPlaceLoading() {
        if (refreshView != null) {
            // Posting defers autoRefresh to the view's message queue instead of running it inside
            // onCreate or onResume.
            refreshView.post(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            });
        }
    }

    @Override
    public void hidePlaceLoading() {
        adapter.resetLoadingState();
        // The refresh frame is completed through the main-thread handler after the adapter's
        // loading state is reset.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    @Override
    public void showPlaces(List<Place> result) {
        // A null result is ignored: page, the has-more flag and the list all stay as they were.
        if (result == null) {
            return;
        }
        if (shopManageItem != null) {
            shopManageItem.setVisible(BikePlaceDiscountPrefs.getInstance().isNewBikePlaceDiscount());
        }
        if (adapter != null) {
            // A batch of 20 or more counts as a full page. With 20 places, page goes from 0 to 1
            // and has-more becomes true. With 7 places, page stays the same and has-more becomes
            // false.
            if (result.size() >= 20) {
                page++;
                adapter.setHasMore(true);
            } else {
                adapter.setHasMore(false);
            }
            if (isRefreshing) {
                places.clear();
            }
            // Distances are filled in before the places join the shown list.
            places.addAll(withDistances(result));
            adapter.setPlaces(places);
        }
    }

    // Sets each place's distance from the current location in km, rounded to two decimals
    private List<Place> withDistances(List<Place> places) {
        List<Place> result = new ArrayList<>();
        for (Place place : places) {
            // The distance is divided by 1000 and formatted with pattern #.##, then parsed back.
            // For example, 1234.5 gives 1.2345, which formats as "1.23" and parses to 1.23.
            // Locale.US keeps the decimal point a '.', so Double.valueOf can parse the text. The
            // pattern has no grouping, so large values parse too. The same Place objects are
            // modified and returned.
            place.setDistance(Double.valueOf(new MessageFormat("{0,number,#.##}", Locale.US).format(new Object[]{GeoUtils.distanceBetween(location.latitude, location.longitude, place.getLatitude(), place.getLongitude()) / 1000.0})));
            result.add(place);
        }
        return result;
    }
}
