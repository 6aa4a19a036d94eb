/*
 * Management screen for one bike place passed in the launching Intent. onCreate reads the place
 * first and closes the screen when it is missing, so the layout, view injection and initViews run
 * only with a place present. initViews titles the toolbar with the place's title and routes three
 * rows to onClick, which opens the place details with editing enabled, or a web page for adding or
 * checking coupons.
 */
package im.xingzhe.activity.bike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.mvp.view.activity.BaseViewActivity;

/**
 * 车店管理
 */
public class BikePlaceManagerActivity extends BaseViewActivity implements View.OnClickListener {
    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.lookDetailInfo)
    RelativeLayout lookDetailInfo;

    @InjectView(R.id.arrow_right)
    ImageView arrowRight;

    @InjectView(R.id.addCoupon)
    RelativeLayout addCoupon;

    @InjectView(R.id.checkCoupon)
    RelativeLayout checkCoupon;

    @InjectView(R.id.addCouponCount)
    TextView addCouponCount;

    private Place place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParcelableExtra gives null when the extra is absent; finish plus return keeps every
        // later method from dereferencing place.
        place = getIntent().getParcelableExtra("place");
        if (place == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_bike_place_manager2);
        ButterKnife.inject(this);
        initViews();
    }

    public void initViews() {
        initToolbar(false);
        toolbarTitle.setText(place.getTitle());
        // The fixed count 4 is formatted into the string resource; it does not come from place.
        addCouponCount.setText(getString(R.string.bike_place_manager_add_coupon_count, 4));
        lookDetailInfo.setOnClickListener(this);
        addCoupon.setOnClickListener(this);
        checkCoupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three rows registered in initViews reach here; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.lookDetailInfo:
                Intent intent = new Intent(this, BikePlaceDetailActivity.class);
                // Unlike the collection and list screens, this launch of the detail screen adds
                // enableEdit set to true.
                intent.putExtra("enableEdit", true);
                intent.putExtra("place", (Parcelable) place);
                startActivity(intent);
                break;
            case R.id.addCoupon:
                intent = new Intent(this, WebActivity.class);
                // The add-coupon page address ends with this place's id, while the verify page
                // below takes no id.
                intent.putExtra("web_url", "http://www.cycling-app.example/packet_manage/#/add/" + place.getId());
                startActivity(intent);
                break;
            case R.id.checkCoupon:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_url", "http://www.cycling-app.example/packet_manage/#/verify");
                startActivity(intent);
                break;
        }
    }
}
