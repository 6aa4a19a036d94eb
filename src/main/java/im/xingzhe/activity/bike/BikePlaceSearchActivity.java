/*
 * Searches bike places by keyword near the stored current location and lists them page by page
 * with distances. startSearch resets to page 0 and asks a PlaceListPresenter for results, which
 * come back through showPlaces and hidePlaceLoading. The adapter's load-more listener then asks
 * for the next page with the same keyword. The action button acts as cancel while the input is
 * empty and as search otherwise. Without a current location, setup stops early and leaves the
 * presenter and adapter unset.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.DividerItemDecoration2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BikePlaceSearchActivity extends BaseViewActivity implements PlaceListView{

    @InjectView(R.id.listView) RecyclerView mRecyclerView;
    @InjectView(R.id.search_act) TextView mSearchAct;
    @InjectView(R.id.editText) EditText editText;

    private NewBikePlaceListAdapter adapter;
    private List<Place> places;
    private PlaceListPresenter searchPresenter;
    /**
     * True for a fresh search, so showPlaces replaces the rows; false for load-more, so results
     * are appended.
     */
    private boolean isNewSearch;
    /**
     * The next page to request; it advances only when a full page comes back.
     */
    private int page = 0;
    private String keyword = "";
    private LatLng location;

    private String cancelText;
    private String searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_place_search);
        applyStatusBarFromTheme();

        setupList();
        bindListeners();
    }

    public void setupList(){
        // Injection runs here, before the location check, so bindListeners can still use the views
        // when setup stops early.
        ButterKnife.inject(this);

        location = AppSettings.getInstance().getCurLocation();
        // With no location, the presenter and adapter stay null, and startSearch checks the
        // presenter to show this same toast instead of searching.
        if(location == null){
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        cancelText = getString(R.string.club_search_btn_cancel);
        searchText = getString(R.string.club_search_btn_search);
        searchPresenter = new PlaceListPresenter(this);
        places = new ArrayList<>();
        adapter = new NewBikePlaceListAdapter(this, places, false);
        adapter.setItemClickListener(new NewBikePlaceListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MobclickAgent.onEventValue(BikePlaceSearchActivity.this, "v20_shop_information", null, 1);
                // places is the same list the adapter was given, so position indexes the rows
                // shown.
                Place place = places.get(position);
                Intent intent = new Intent(BikePlaceSearchActivity.this, BikePlaceDetailActivity.class);
                intent.putExtra("place", (Parcelable) place);
                startActivity(intent);
            }
        });

        adapter.setLoadMoreListener(new Refreshable() {
            @Override
            public void refresh() {
                BikeLogger.logDebug("hh", "加载更多");
                isNewSearch = false;
                // Load-more reuses the keyword from the last startSearch, so text typed since then
                // does not change the next page.
                if(keyword.length() <= 0){
                    App.getInstance().showToast(getString(R.string.bike_place_search_content_empty));
                    return;
                }
                searchPresenter.onSearchResult(keyword, location, page);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration2(this, 1));
        mRecyclerView.setAdapter(adapter);
    }

    public void bindListeners(){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The label follows the input, showing cancel for empty text and search for
                // anything else, and the click handler below decides by comparing this label to
                // cancelText.
                if(TextSpanUtils.isEmptyOrNull(charSequence)){
                    mSearchAct.setText(cancelText);
                } else {
                    mSearchAct.setText(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSearchAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                if(tv.getText().toString().equals(cancelText)){
                    clearSearch();
                    finish();
                } else {
                    startSearch();
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String text = textView.getText().toString();
                if(i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_GO){
                    if(TextSpanUtils.isEmptyOrNull(text)){
                        // Returning false on empty text leaves the key to its default handling;
                        // returning true consumes it once the search has started.
                        return false;
                    }
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        KeyboardUtils.showKeyboard(editText);

    }

    public void clearSearch(){
        KeyboardUtils.hideKeyboard(editText);
        editText.setText("");
        editText.clearFocus();
    }

    public void readKeyword(){
        CharSequence text = editText.getText();
        if(!TextSpanUtils.isEmptyOrNull(text)){
            keyword = text.toString();
        } else {
            keyword = "";
        }
    }

    public void startSearch(){
        isNewSearch = true;
        // The page goes back to 0 before the keyword check, so even a rejected search resets
        // paging.
        page = 0;
        readKeyword();
        if(keyword.toString().length() <= 0){
            App.getInstance().showToast(getString(R.string.bike_place_search_content_empty));
            return;
        }
        if(searchPresenter == null){
            App.getInstance().showToastRes(R.string.bike_shop_toast_no_location);
            return;
        }
        KeyboardUtils.hideKeyboard(editText);
        showPlaceLoading();
        searchPresenter.onSearchResult(keyword, location, page);
    }

    @Override
    public void showPlaceLoading() {
        showLoadingDialog();
    }

    @Override
    public void hidePlaceLoading() {
        dismissDialog();
        // Also resets the adapter's loading state, so another load-more can fire.
        adapter.resetLoadingState();
    }

    @Override
    public void showPlaces(List<Place> places) {
        // A null list counts as no result; an empty list falls through instead and, for a new
        // search, clears the rows.
        if(places == null){
            App.getInstance().showToastRes(R.string.bike_place_search_toast_no_result);
        } else if (adapter != null) {
            // A page of 20 or more counts as full. For example, 20 results at page 0 move page to
            // 1 and keep load-more on; 7 results after that leave page at 1 and turn load-more
            // off.
            if(places.size() >= 20) {
                page++;
                BikeLogger.logDebug("hh", "加载更多，page = " + page);
                adapter.setHasMore(true);
            } else {
                adapter.setHasMore(false);
            }

            if(isNewSearch) {
                this.places.clear();
            }
            this.places.addAll(withDistances(places));
            adapter.setPlaces(this.places);
        }
    }

    // Distance from the current location in kilometres, rounded to two decimals
    private List<Place> withDistances(List<Place> places){
        // location is non-null here, because this runs only when the adapter exists, and setupList
        // creates the adapter only after a location was found. Each place is updated in place and
        // added in the same order.
        List<Place> result = new ArrayList<>();
        for(Place place: places){
            // MessageFormat with Locale.US writes a dot as the decimal separator, so
            // Double.valueOf can parse the result. For example, 1234 m gives 1.234 km, formatted
            // as "1.23" and stored as 1.23.
            place.setDistance(Double.valueOf(new MessageFormat("{0,number,#.##}", Locale.US).format(new Object[]{
                    GeoUtils.getDistance(location.latitude, location.longitude, place.getLatitude(), place.getLongitude()) / 1000.0})));
            result.add(place);
        }
        return result;
    }
}
