/*
 * Lets the user edit an existing bike place passed in the intent extra "place". The fields are
 * filled from it, the location row opens a map picker, and submit validates the input and hands
 * the updated place to a PlaceEditPresenter. The presenter answers through the PlaceEditView
 * methods: showSubmitted returns the edited place to the caller with RESULT_OK, and showEditState
 * reports the delete outcome and reopens the place list. latitude and longitude hold the current
 * choice between these steps, and zero means no location.
 */
package im.xingzhe.activity.bike;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.EventStartPointSelectActivity;
import im.xingzhe.activity.bike.listener.PlaceActionListener;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.presenter.PlaceEditPresenter;
import im.xingzhe.activity.bike.view.PlaceEditView;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class BikePlaceNoAuthenticationEditActivity extends BaseActivity implements PlaceEditView{

    @InjectView(R.id.submitEdit) Button submitEdit;
    @InjectView(R.id.car_place_plate_title) LinearLayout carPlacePlateTitle;
    @InjectView(R.id.et_car_place_title) EditText etCarPlaceTitle;
    @InjectView(R.id.line) TextView line;
    @InjectView(R.id.car_place_plate_desc) LinearLayout carPlacePlateDesc;
    @InjectView(R.id.et_car_place_desc) EditText etCarPlaceDesc;
    @InjectView(R.id.tv_car_place_choose_address) TextView tvCarPlaceChooseAddress;
    @InjectView(R.id.car_place_plate_location) RelativeLayout carPlacePlateLocation;
    @InjectView(R.id.toolbar_title) TextView toolbarTitle;
    @InjectView(R.id.toolbar) Toolbar toolbar;

    private Place place;
    /**
     * Both listeners below treat zero in either coordinate as "no location chosen".
     */
    private double latitude = 0;
    private double longitude = 0;
    private PlaceActionListener editPresenter;

    private static final int REQUEST_CODE_LOCATION = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no place is passed, onCreate stops here, before any layout is set or any views are
        // bound.
        place = getIntent().getParcelableExtra("place");
        if(place == null){
            return;
        }
        setContentView(R.layout.activity_bike_place_no_authentication_edit);
        // Injection must follow setContentView so the views exist; initViews and loadPlace then
        // rely on the bound fields.
        ButterKnife.inject(this);
        initViews();
        loadPlace();
    }

    public void initViews(){
        initToolbar(false);
        toolbarTitle.setText(getString(R.string.bike_place_edit));
        // The presenter is held through the PlaceActionListener interface, and it exists before
        // loadPlace wires the submit listener that uses it.
        editPresenter = new PlaceEditPresenter(this);
    }

    /**
     * 读取数据并显示
     */
    public void loadPlace() {
        latitude = place.getLatitude();
        longitude = place.getLongitude();

        if(place.getAddress() != null) {
            tvCarPlaceChooseAddress.setText(place.getAddress());
        }

        carPlacePlateLocation.setOnClickListener(locationClickListener);

        if(place.getTitle() != null) {
            etCarPlaceTitle.setText(place.getTitle());
            // Puts the cursor after the prefilled title; for example, a 9-character title puts it
            // at index 9.
            etCarPlaceTitle.setSelection(place.getTitle().length());
        }

        if(place.getDescription() != null){
            etCarPlaceDesc.setText(place.getDescription());
        }

        submitEdit.setOnClickListener(submitListener);
    }

    @OnClick(R.id.delete)
    void onDeleteBikePlace(){
        new StyledAlertDialogBuilder(this).setTitle("删除确认").setMessage(null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion goes by the place's id, and the success or failure message
                        // comes back through showEditState.
                        editPresenter.onIndexSelected(place.getId());
                    }
                }).setNegativeButton("不删除", null).show();
    }


    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = etCarPlaceTitle.getText().toString().trim();
            String desc = etCarPlaceDesc.getText().toString().trim();
            if(TextUtils.isEmpty(title)){
                App.getInstance().showToastRes(R.string.bike_create_verify_name_null);
                return;
            }
            // The checks run in order and stop at the first failure: an empty title, a title under
            // 3 characters after trimming (for example "ab "), a description over 1200 characters,
            // then a missing location.
            if(title.length() < 3){
                App.getInstance().showToastRes(R.string.bike_create_verify_name_limit_3);
                return;
            }
            if(desc.length() > 1200){
                App.getInstance().showToast(getString(R.string.bike_place_desc_word_limit));
                return;
            }

            if(latitude == 0 || longitude == 0){
                App.getInstance().showToastRes(R.string.bike_create_verify_no_location);
                return;
            }

            place.setTitle(title);
            place.setDescription(desc);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            // The saved address is whatever the location row shows: the picker's name after a
            // pick, or otherwise the place's stored address.
            place.setAddress(tvCarPlaceChooseAddress.getText().toString().trim());
            // The button stays disabled until showSubmitted runs, and that method re-enables it
            // only when the submit fails.
            submitEdit.setEnabled(false);
            editPresenter.onPlaceSelected(place, "");
        }
    };

    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(BikePlaceNoAuthenticationEditActivity.this
                    , EventStartPointSelectActivity.class);
            // The picker gets a starting point only when both coordinates are non-zero, and the
            // current address text is used as its name.
            if(latitude != 0 && longitude != 0) {
                BiciLatlng biciLatlng = new BiciLatlng();
                biciLatlng.setName(tvCarPlaceChooseAddress.getText().toString().trim());
                biciLatlng.setLatitude(latitude);
                biciLatlng.setLongitude(longitude);
                intent.putExtra("bici_latlng", biciLatlng);
            }
            startActivityForResult(intent, REQUEST_CODE_LOCATION);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_LOCATION){
            if(data != null) {
                Parcelable parcelable = data.getParcelableExtra("bici_latlng");
                if (parcelable != null) {
                    BiciLatlng biciLatlng = (BiciLatlng) parcelable;
                    tvCarPlaceChooseAddress.setText(biciLatlng.getName());
                    tvCarPlaceChooseAddress.setTextColor(getResources().getColor(R.color.black));
                    LatLng bdLat = new LatLng(biciLatlng.getLatitude(), biciLatlng.getLongitude());
                    // The picker's coordinates are read as BD-09 and stored as WGS-84. Any other
                    // request code, null data or a missing extra leaves the stored coordinates and
                    // address unchanged.
                    LatLng gpsLat = CoordinateTransform.bd09ToWgs84(bdLat);
                    latitude = gpsLat.latitude;
                    longitude = gpsLat.longitude;
                }
            }
        }
    }

    @Override
    public void showEditState(boolean success) {
        if(success){
            App.getInstance().showToast(getString(R.string.bike_place_delete_success));
            // On success the list screen is started again with its refresh flag set and this
            // screen closes; on failure this screen stays open.
            Intent intent = new Intent(this, NewBikePlaceListActivity.class);
            // The refresh flag is set before the list opens.
            AppSettings.getInstance().setBikePlaceRefresh(true);
            startActivity(intent);
            finish();
        } else {
            App.getInstance().showToast(getString(R.string.bike_place_delete_failed));
        }
    }

    @Override
    public void showPlaceLoading() {
        showLoadingDialog();
    }

    @Override
    public void hidePlaceLoading() {
        dismissDialog();
    }

    @Override
    public void showSubmitted(Place place) {
        if(place != null){
            Intent intent = new Intent();
            // The edited place goes back to the caller under the same "place" key it arrived in.
            intent.putExtra("place", (Parcelable) place);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            App.getInstance().showToast(getString(R.string.bike_place_submit_failed));
            submitEdit.setEnabled(true);
        }
    }

    @Override
    public void showUploaded(Place place, boolean success) { }
}
