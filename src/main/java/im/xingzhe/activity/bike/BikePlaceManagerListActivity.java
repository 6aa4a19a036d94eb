/*
 * Lists bike places for management as a pull-to-refresh list fed by a PlaceListPresenter, with
 * this activity acting as its PlaceListView. onCreate sets the layout, then initViews injects
 * views, sets the title and reads the stored location; without one it shows a toast and stops,
 * leaving no presenter, adapter or refresh handler. Otherwise each refresh asks the presenter for
 * places at that location, and showPlaces fills the list, each place given a distance, or shows
 * the empty text. Tapping a place opens the manager screen when the place is checked and the
 * detail screen otherwise.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.settings.AppSettings;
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
 * 车店管理列表
 */
public class BikePlaceManagerListActivity extends BaseViewActivity implements PlaceListView {
    @InjectView(R.id.toolbar_title)
    TextView title;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.listView)
    RecyclerView mRecyclerView;

    @InjectView(R.id.managerEmpty)
    TextView managerEmpty;

    private NewBikePlaceListAdapter adapter;
    private List<Place> places;
    private LatLng location;
    private PlaceListPresenter presenter;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_place_manager);
        initViews();
    }

    public void initViews() {
        // Injection happens here rather than in onCreate, so initViews must run after
        // setContentView.
        ButterKnife.inject(this);
        initToolbar(false);
        // The title is set before the location check, so the toolbar is titled even when the
        // method stops early.
        title.setText(getString(R.string.bike_place_manager_title));

        location = AppSettings.getInstance().getCurLocation();
        // With no location the method returns before showPlaceLoading, so no load ever starts and
        // the list stays unset.
        if (location == null){
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        presenter = new PlaceListPresenter(this);

        places = new ArrayList<>();
        adapter = new NewBikePlaceListAdapter(this, places, true);
        adapter.setItemClickListener(new NewBikePlaceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEventValue(BikePlaceManagerListActivity.this, "v20_shop_information", null, 1);
                Place place = places.get(position);
                Intent intent;
                // A checked place goes to BikePlaceManagerActivity, which finishes itself unless
                // it receives a place; the place is always attached below.
                if (place.isChecked()){
                    intent = new Intent(BikePlaceManagerListActivity.this, BikePlaceManagerActivity.class);
                }else {
                    intent = new Intent(BikePlaceManagerListActivity.this, BikePlaceDetailActivity.class);
                }
                intent.putExtra("place", (Parcelable) place);
                startActivity(intent);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, 1));
        mRecyclerView.setAdapter(adapter);

        final BikeHeader header = new BikeHeader(this);

        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull requests places at the stored location through onMarkerClick with 0;
                // this screen keeps no page counter.
                presenter.onMarkerClick(location, 0);
            }
        });
        showPlaceLoading();
    }

    @Override
    public void showPlaceLoading() {
        if (refreshView != null) {
            // refreshView is injected before the location check, so this posts whenever initViews
            // has run; autoRefresh runs later through the view's message queue.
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
        // refreshComplete is posted through the Handler created with the activity, while
        // resetLoadingState above runs on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }

    @Override
    public void showPlaces(List<Place> placeList) {
        // A null or empty result hides the list and shows the empty text; entries from an earlier
        // load remain in places.
        if (placeList != null && placeList.size() != 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            managerEmpty.setVisibility(View.GONE);
            // adapter is null only when initViews stopped for a missing location.
            if (adapter != null){

                places.clear();
                places.addAll(withDistances(placeList));
                adapter.setPlaces(places);
            }
        }else {
            mRecyclerView.setVisibility(View.GONE);
            managerEmpty.setVisibility(View.VISIBLE);
        }
    }

    // Sets each place's distance from the current location in km, rounded to two decimals
    private List<Place> withDistances(List<Place> placeList){
        List<Place> tmp = new ArrayList<>();
        for (Place p: placeList){
            double dis = GeoUtils.distance(location.latitude, location.longitude,
                    p.getLatitude(), p.getLongitude()) / 1000.0;
            // Example: a place 532.1 m away gives dis 0.5321, formatted as "0.53" and parsed back
            // to 0.53; Locale.US keeps "." as the decimal mark so Double.valueOf accepts the text.
            p.setDistance(Double.valueOf(new MessageFormat("{0,number,#.##}", Locale.US).format(new Object[]{dis})));
            tmp.add(p);
        }
        return tmp;
    }


}
