/*
 * Shows bike places fetched by a PlaceListPresenter, with this activity acting as its
 * PlaceListView. onCreate reads the stored current location, then builds the adapter, refresh
 * header and refresh handler, and starts an automatic refresh whose handler asks the presenter for
 * places around that location. The PlaceListView callbacks then fill the list: showPlaces replaces
 * the shared places list with the returned places, each given a distance, or shows the empty
 * layout when nothing comes back, and hidePlaceLoading ends the refresh animation. onResume reruns
 * the refresh when a settings flag asks for it.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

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

public class BikePlaceCollectionActivity extends BaseViewActivity implements PlaceListView {
    @InjectView(R.id.listView)
    RecyclerView mRecyclerView;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    @InjectView(R.id.collectionEmptyLayout)
    LinearLayout collectionEmptyLayout;//缺省内容

    private PlaceListPresenter presenter;

    /**
     * Serves both as the query point sent to the presenter and as the origin for each place's
     * distance in withDistances.
     */
    private LatLng location;

    private Handler handler = new Handler();

    private NewBikePlaceListAdapter adapter;
    private List<Place> places;
    /**
     * Passed to the presenter on each pull; this class only ever sets refreshing to true, and page
     * is never changed from 0, so each refresh passes page 0.
     */
    private boolean refreshing;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = AppSettings.getInstance().getCurLocation();
        // Returns before setContentView, so no views, adapter or presenter exist when no location
        // is stored. showPlaceLoading checks refreshView for this case.
        if (location == null){
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        setContentView(R.layout.activity_new_cars);
        ButterKnife.inject(this);
        initViews();
    }

    public void initViews() {

        initToolbar(true);
        // Read again here; when it is null the method returns before the presenter, adapter and
        // refresh handler exist, so no refresh can start.
        location = AppSettings.getInstance().getCurLocation();
        if (location == null){
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        presenter = new PlaceListPresenter(this);

        places = new ArrayList<>();
        // The adapter is built on the same places list that showPlaces clears and refills, so
        // click positions index the rows shown.
        adapter = new NewBikePlaceListAdapter(this, places, true);
        adapter.setItemClickListener(new NewBikePlaceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEventValue(BikePlaceCollectionActivity.this, "v20_shop_information", null, 1);
                Place place = places.get(position);
                Intent intent = new Intent(BikePlaceCollectionActivity.this, BikePlaceDetailActivity.class);
                // The cast picks the Parcelable overload of putExtra; a Place that is not
                // Parcelable would throw ClassCastException here.
                intent.putExtra("place", (Parcelable) place);
                startActivity(intent);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, 1));
        mRecyclerView.setAdapter(adapter);

        final BikeHeader header = new BikeHeader(this);

        // The header is both drawn as the header view and registered as a UI handler, so it
        // receives the pull and refresh state changes.
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshing = true;
                // Each pull requests places around the stored location; the result comes back
                // through showPlaces and hidePlaceLoading.
                presenter.onMapStateChanged(location, refreshing, page, 1);
            }
        });
        // Starts the first load without the user pulling.
        showPlaceLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.getInstance().isBikePlaceCollectionRefresh()) {
            // The flag is cleared before reloading, so later resumes do not reload again until
            // something sets it to true.
            AppSettings.getInstance().setBikePlaceCollectionRefresh(false);
            showPlaceLoading();
        }
    }

    @Override
    public void showPlaces(List<Place> placeList) {
        // A null or empty result only swaps visibility; entries from an earlier load stay in
        // places, hidden behind the empty layout.
        if (placeList != null && placeList.size() != 0){
            collectionEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            // adapter is null only when initViews stopped for a missing location.
            if (adapter != null){
                // Called with false on every result, as this screen passes no page other than 0.
                adapter.setHasMore(false);
                places.clear();
                // withDistances sets the distance on the Place objects themselves, then the shared
                // list is refilled with them.
                places.addAll(withDistances(placeList));
                adapter.setPlaces(places);

            }
        }else {
            collectionEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }


    }

    // Sets each place's distance from the current location in km, rounded to two decimals
    private List<Place> withDistances(List<Place> placeList){
        List<Place> tmp = new ArrayList<>();
        for (Place p: placeList){
            double dis = GeoUtils.distance(location.latitude, location.longitude,
                    p.getLatitude(), p.getLongitude()) / 1000.0;
            // Example: a place 1234.567 m away gives dis 1.234567, formatted as "1.23" and parsed
            // back to 1.23; Locale.US keeps "." as the decimal mark so Double.valueOf can parse
            // the text, and "#.##" uses no grouping.
            p.setDistance(Double.valueOf(new MessageFormat("{0,number,#.##}", Locale.US).format(new Object[]{dis})));
            tmp.add(p);
        }
        return tmp;
    }

    @Override
    public void showPlaceLoading() {
        if (refreshView != null) {
            // The autoRefresh is delayed by 100 ms and runs through the view's message queue; when
            // onCreate returned early refreshView is null and nothing happens.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void hidePlaceLoading() {
        // Runs at once on the calling thread; only the refreshComplete step below is posted.
        adapter.resetLoadingState();
        // Posted through the Handler made when the activity was built, so refreshComplete() runs on that thread
        // whatever thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshView.refreshComplete();
            }
        });
    }
}
