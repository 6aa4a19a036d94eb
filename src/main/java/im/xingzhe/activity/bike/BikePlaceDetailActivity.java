/*
 * Shows one place: the list header is filled by showPlaceDetail, and the comment rows by
 * CommentPresenter through the PlaceCommentView callbacks. The place field always holds the newest
 * copy, which an edit result replaces. The click handlers read it when tapped, so they act on that
 * copy. needRefreshMap is set by a successful collect toggle or an edit, and makes finish return
 * the updated place together with the map POI. A receiver registered in onCreate and unregistered
 * in onDestroy reloads the comments after the post queue sends a comment for this place.
 */
package im.xingzhe.activity.bike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.bike.adapter.BikePlaceDetailAdapter;
import im.xingzhe.activity.bike.adapter.BikePlaceDetailServiceAdapter;
import im.xingzhe.activity.bike.bean.BikePlaceDetailHeader;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.activity.bike.presenter.CommentPresenter;
import im.xingzhe.activity.bike.view.PlaceCommentView;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.GeoUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * One place: its details in the list header, its comments below, and the collect, comment and
 * edit actions (with "enableEdit", or for the user's own place). Opened with the place in the "place" extra; its location
 * row shows the place on the sport map, or returns to that map when opened from its place panel ("fromMap").
 */
public class BikePlaceDetailActivity extends BaseActivity implements PlaceCommentView {

    /**
     * These request codes tell the comment result apart from the edit result in onActivityResult.
     */
    private static final int REQUEST_COMMENT = 1;
    private static final int REQUEST_EDIT = 2;

    private Place place;
    private BikePlaceDetailHeader header;
    private BikePlaceDetailAdapter adapter;
    private CommentPresenter presenter;
    private TextView collectView;
    /**
     * Set once the place has changed on this screen, whether by an edit or a collect toggle.
     * finish then reports the change to the caller.
     */
    private boolean needRefreshMap;

    // A place comment (queue type 64) sent by the post queue: the comments and their count are reloaded from the server
    private BroadcastReceiver postQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PostQueue postQueue = intent.getParcelableExtra("PostQueue-data");
            // Ignores broadcasts that carry no queue item, that have another queue type, or that
            // belong to a different place.
            if (postQueue == null || postQueue.getType() != PostQueue.TYPE_SHOP_COMMENT || postQueue.getSubId() != place.getId()) {
                return;
            }
            // Repeats the two calls of the first load in onCreate, so the comments and their count
            // come back the same way they were first loaded.
            presenter.onProgress(place.getId(), 3);
            presenter.onStateChanged(true, place.getId(), CommentPresenter.SORT_NEW);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_place_detail);
        initToolbar(true);
        // onCreate and the handlers dereference place without a null check, so the "place" extra
        // must be present.
        place = getIntent().getParcelableExtra("place");

        ListView listView = (ListView) findViewById(R.id.listView);
        // The details live in a list header, so they scroll together with the comments beneath
        // them.
        header = new BikePlaceDetailHeader(listView);
        listView.addHeaderView(header.rootView);
        adapter = new BikePlaceDetailAdapter(this, getResources().getDisplayMetrics().widthPixels);
        listView.setAdapter(adapter);

        collectView = (TextView) findViewById(R.id.bikePlaceCollect);
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting needs a logged-in user. Otherwise the user is sent to login and the
                // presenter is not called.
                if (!App.getInstance().isLoggedIn()) {
                    App.getInstance().redirectToLogin();
                    return;
                }
                // The outcome arrives through showCollecting, hideCollecting and showCollectState.
                presenter.onPositionChanged(place.getId(), CommentPresenter.TYPE_COLLECT);
            }
        });
        findViewById(R.id.bikePlaceComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BikePlaceDetailActivity.this, AddBikePlaceCommentActivity.class);
                intent.putExtra("bikePlaceId", place.getId());
                startActivityForResult(intent, REQUEST_COMMENT);
            }
        });
        View editView = findViewById(R.id.bikePlaceEdit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked and unchecked places open different editors. Both receive the current
                // place, and both are read back in onActivityResult under "place".
                Intent intent = new Intent(BikePlaceDetailActivity.this, place.isChecked()
                        ? BikePlaceAlreadyAuthenticationEditActivity.class : BikePlaceNoAuthenticationEditActivity.class);
                intent.putExtra("place", (Parcelable) place);
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
        header.carPlaceLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("fromMap", false)) {
                    finish(); // back to the sport map whose place panel opened this detail
                    return;
                }
                startActivity(new Intent(BikePlaceDetailActivity.this, SportActivity.class).putExtra(SportActivity.EXTRA_CAR_SHOP, (Parcelable) place));
            }
        });

        // The presenter is created before the first load. The collect handler calls it too, but
        // only when tapped.
        presenter = new CommentPresenter(this);
        // On this first call, detail and place are the same object, so setDistance copies the
        // place's own distance back onto itself.
        showPlaceDetail(place);
        presenter.onProgress(place.getId(), 3);
        presenter.onStateChanged(true, place.getId(), CommentPresenter.SORT_NEW);
        // Registered after the first load has been requested; onDestroy unregisters it.
        registerReceiver(postQueueReceiver, new IntentFilter("im.xingzhe.PostQueue-succeed"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(postQueueReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled comment or edit screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_COMMENT) {
            // the local comment, shown as sending until the post queue has sent it
            adapter.insertItem(0, (PlaceComment) data.getParcelableExtra("place_comment"));
            // The list now holds at least the new comment, so the empty label is hidden.
            header.isEmptyView.setVisibility(View.GONE);
        } else if (requestCode == REQUEST_EDIT && data != null && data.getParcelableExtra("place") != null) {
            // Marks the place as changed, so finish reports the edited copy to the caller.
            needRefreshMap = true;
            showPlaceDetail((Place) data.getParcelableExtra("place"));
        }
    }

    @Override
    public void finish() {
        // Without a change, no result is set, and the caller receives Android's default
        // RESULT_CANCELED.
        if (needRefreshMap) {
            Intent result = new Intent();
            result.putExtra("needRefreshMap", true);
            // The mapPoi extra this screen was opened with is passed back unchanged, alongside the
            // current place.
            result.putExtra("mapPoi", (Parcelable) getIntent().getParcelableExtra("mapPoi"));
            result.putExtra("place", (Parcelable) place);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    public void showComments(List<PlaceComment> comments) {
        adapter.reloadItems(comments, true);
        adapter.resetLoaded();
        // A null or empty comment list shows the empty label; otherwise the label is hidden.
        header.isEmptyView.setVisibility(comments == null || comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPlaceDetail(Place detail) {
        // A null detail is ignored, and the current place and header stay as they were.
        if (detail == null) {
            return;
        }
        detail.setDistance(place.getDistance()); // a fetched place carries no distance: keep the one its row showed
        place = detail;
        setTitle(place.getTitle());
        // Edit shows from the manager screen, and for a place of the user's own
        findViewById(R.id.bikePlaceEdit).setVisibility(getIntent().getBooleanExtra("enableEdit", false)
                || place.getUserId() > 0 && place.getUserId() == App.getInstance().getCurrentUserId() ? View.VISIBLE : View.GONE);
        // Checked and unchecked places have separate header layouts. Title, address and distance
        // are written into both, so whichever layout is visible shows current values.
        header.authenLayout.setVisibility(place.isChecked() ? View.VISIBLE : View.GONE);
        header.notAuthenLayout.setVisibility(place.isChecked() ? View.GONE : View.VISIBLE);
        header.carTitle.setText(place.getTitle());
        header.notAuthenCarTitle.setText(place.getTitle());
        header.carAddressLocation.setText(place.getAddress());
        header.notAuthenCarAddressLocation.setText(place.getAddress());
        // a place handed over without a distance (from the map's panel) is measured from the rider's location, in km as the lists show it
        String distance = getString(R.string.map_bike_shop_distance, String.valueOf(place.getDistance() > 0 ? place.getDistance()
                : Double.valueOf(new MessageFormat("{0,number,#.##}", Locale.US).format(new Object[]{GeoUtils.distanceBetween(AppSettings.getInstance().getCurLocation(), place.getLatLng()) / 1000.0}))));
        // The distance built above: when the place has no positive distance, the meters to the
        // rider's location are divided by 1000 and formatted with at most two decimals. Locale.US
        // keeps a dot as the separator, so Double.valueOf can parse the string back. For example,
        // 1234 m becomes 1.234 km and is shown as 1.23.
        header.carDistance.setText(distance);
        header.notAuthenCarDistance.setText(distance);
        // Shows the id with a leading hash, for example #42.
        header.bikePlaceId.setText("#" + place.getId());
        header.carOperationTime.setText(place.getServiceTime());
        header.carDescription.setText(place.getDescription());
        header.commentCount.setText(String.valueOf(place.getCommentCount()));
        // The services grid gets a new adapter only when the place has a service list. Otherwise
        // it keeps whatever adapter it had.
        if (place.getAvailableServices() != null) {
            header.gridview.setAdapter(new BikePlaceDetailServiceAdapter(this, place.getAvailableServices()));
        }
        // The listener reads place when tapped, so after an edit it uses the new phone number. An
        // empty number shows a toast instead of dialing.
        header.callBoss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(place.getPhone())) {
                    App.getInstance().showToastRes(R.string.bike_place_phone_error);
                    return;
                }
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + place.getPhone())));
            }
        });
        // The collect button's selected state mirrors the place's collected flag.
        collectView.setSelected(place.isCollected());
    }

    @Override
    public void showCollecting() {
        showLoadingDialog();
    }

    @Override
    public void hideCollecting() {
        dismissDialog();
    }

    @Override
    public void showCollectState(boolean state) {
        // A failed request leaves the place, the button and needRefreshMap unchanged.
        if (!state) {
            App.getInstance().showToastRes(R.string.bike_place_collect_failed);
            return;
        }
        // Success flips the local flag instead of fetching the place again. For example, collected
        // true becomes false, and the button follows.
        place.setCollected(!place.isCollected());
        collectView.setSelected(place.isCollected());
        needRefreshMap = true;
    }

    /**
     * No loading indicator is shown for the place; both callbacks are empty.
     */
    @Override
    public void showPlaceLoading() {
    }

    @Override
    public void hidePlaceLoading() {
    }
}
