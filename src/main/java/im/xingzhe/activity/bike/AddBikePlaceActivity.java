/*
 * Lets the user add a bike place by picking a point on a map screen, entering a title and
 * description, and submitting. The map row starts EventStartPointSelectActivity for a result, and
 * onActivityResult stores the returned point in latitude and longitude and shows its name. The
 * submit listener validates the inputs, disables the button and hands the data to
 * PlaceAddPresenter. The presenter reports back through the PlaceDetailView methods: the loading
 * pair around the request, then showPlace with the saved place or null.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tencent.stat.StatService;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.EventStartPointSelectActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.listener.BikeActionListener;
import im.xingzhe.activity.bike.presenter.PlaceAddPresenter;
import im.xingzhe.activity.bike.view.PlaceDetailView;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class AddBikePlaceActivity extends BaseActivity implements PlaceDetailView {

    /**
     * Request code that ties the map picker's result back to onActivityResult.
     */
    private static final int selectLocationRequestCode = 300;
    @InjectView(R.id.map) RelativeLayout toMap;
    @InjectView(R.id.address) TextView address;
    @InjectView(R.id.submit) Button submitBtn;
    @InjectView(R.id.title) EditText titleText;
    @InjectView(R.id.description) EditText descriptionText;

    /**
     * Zero in either coordinate means no location has been picked yet; both the map and the submit
     * listeners test for it.
     */
    private double latitude = 0;
    private double longitude = 0;

    private BikeActionListener presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cars_placel);
        ButterKnife.inject(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void initViews(){
        initToolbar(true);
        presenter = new PlaceAddPresenter(this);
        submitBtn.setOnClickListener(submitClickListener);
         //跳转到选择点
        toMap.setOnClickListener(mapClickListener);
    }
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddBikePlaceActivity.this, EventStartPointSelectActivity.class);
            // Passes the current point back to the picker only when both coordinates are set,
            // named after the address label's text, so the picker can start from it.
            if(latitude != 0 && longitude != 0) {
                BiciLatlng biciLatlng = new BiciLatlng();
                biciLatlng.setName(AddBikePlaceActivity.this.address.getText().toString().trim());
                biciLatlng.setLatitude(latitude);
                biciLatlng.setLongitude(longitude);
                intent.putExtra("bici_latlng", biciLatlng);
            }
            AddBikePlaceActivity.this.startActivityForResult(intent, selectLocationRequestCode);
        }
    };


    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order and stop at the first failure with a toast: empty title, title
            // shorter than 3 or longer than 20 characters, description over 1200 characters, no
            // location, not logged in. For example a two-character title such as "ab" stops at the
            // 3-character check.
            String title = titleText.getText().toString().trim();
            String description = descriptionText.getText().toString().trim();
            String addressTxt = address.getText().toString().trim();

            //验证名称及名称长度
            if (TextUtils.isEmpty(title)){
                App.getInstance().showToastRes(R.string.bike_create_verify_name_null);
                return ;
            }
            if (title.length() < 3){
                App.getInstance().showToastRes(R.string.bike_create_verify_name_limit_3);
                return ;
            }
            if (title.length() > 20) {
                App.getInstance().showToastRes(R.string.bike_place_title_word_limit);
                return ;
            }
            if (description.length() > 1200) {
                App.getInstance().showToast(getString(R.string.bike_place_desc_word_limit));
                return ;
            }
            // 验证位置
            if(latitude == 0 || longitude == 0){
                App.getInstance().showToastRes(R.string.bike_create_verify_no_location);
                return ;
            }

            // A user who is not logged in is sent to login and the form keeps its contents.
            if(!App.getInstance().isLoggedIn()) {
                App.getInstance().redirectToLogin();
                return;
            }
            // The button stays disabled until showPlace reports a failure, which blocks a second
            // submission while the request is pending.
            submitBtn.setEnabled(false);
            presenter.onLocationPicked(title, latitude, longitude, description, addressTxt);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked; any returned data carrying a bici_latlng extra updates
        // the place.
        if(requestCode == selectLocationRequestCode && data != null) {
            Parcelable o = data.getParcelableExtra("bici_latlng");
            if(o != null) {
                BiciLatlng biciLatlng = (BiciLatlng) o;
                address.setText(biciLatlng.getName());
                // Black text marks the address label as filled in.
                address.setTextColor(getResources().getColor(R.color.black));
                // The picked point goes through CoordinateTransform.bd09ToWgs84, and the converted
                // values are what submit sends and what the map row passes back to the picker.
                com.baidu.mapapi.model.LatLng destLatlng = CoordinateTransform.bd09ToWgs84(
                        new com.baidu.mapapi.model.LatLng(biciLatlng.getLatitude(),
                                biciLatlng.getLongitude()));
                latitude = destLatlng.latitude;
                longitude = destLatlng.longitude;
            }
        }
    }

    @Override
    public void showPlace(Place place) {
        // A null place means the add failed: the user gets a toast and the submit button is
        // re-enabled for another try.
        if(place != null) {
            showAddSuccessDialog(place);
        } else {
            App.getInstance().showToast(getString(R.string.bike_place_add_faile));
            submitBtn.setEnabled(true);
        }
    }

    private void showAddSuccessDialog (Place place) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_bike_place, null);
        AlertDialog.Builder dialogBuilder = new StyledAlertDialogBuilder(this);
        // show() builds and displays the dialog, and the returned reference lets the button
        // handler dismiss it.
        final AlertDialog alertDialog = dialogBuilder.setView(contentView).show();
        contentView.findViewById(R.id.tvGoTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBikePlaceActivity.this, BikePlaceCollectionActivity.class);
                // The refresh flag is set before BikePlaceCollectionActivity starts, and this
                // screen finishes after the dialog closes, so going back does not return to the
                // filled form.
                AppSettings.getInstance().setBikePlaceRefresh(true);
                startActivity(intent);
                alertDialog.dismiss();
                AddBikePlaceActivity.this.finish();
            }
        });
    }

    @Override
    public void showPlaceLoading() {
        showLoadingDialog();
    }

    @Override
    public void hidePlaceLoading() {
        dismissDialog();
    }


}
