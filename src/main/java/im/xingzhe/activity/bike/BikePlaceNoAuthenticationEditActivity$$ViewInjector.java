/*
 * Binds the edit screen's layout views to the activity's fields and wires the delete button to the
 * activity, then clears those fields on reset. inject needs the activity's content view to be set
 * already, because every lookup goes through the finder against source. A missing id makes
 * findRequiredView fail, and the quoted text names the field or method in that failure.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class BikePlaceNoAuthenticationEditActivity$$ViewInjector {
    /**
     * target is final because the anonymous click listener below keeps it in order to call
     * onDeleteBikePlace.
     */
    public static void inject(ButterKnife.Finder finder, final BikePlaceNoAuthenticationEditActivity target, Object source) {
        target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.etCarPlaceTitle = (EditText) finder.findRequiredView(source, R.id.et_car_place_title, "field 'etCarPlaceTitle'");
        target.carPlacePlateTitle = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_title, "field 'carPlacePlateTitle'");
        target.line = (TextView) finder.findRequiredView(source, R.id.line, "field 'line'");
        target.etCarPlaceDesc = (EditText) finder.findRequiredView(source, R.id.et_car_place_desc, "field 'etCarPlaceDesc'");
        target.carPlacePlateDesc = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_desc, "field 'carPlacePlateDesc'");
        target.tvCarPlaceChooseAddress = (TextView) finder.findRequiredView(source, R.id.tv_car_place_choose_address, "field 'tvCarPlaceChooseAddress'");
        target.carPlacePlateLocation = (RelativeLayout) finder.findRequiredView(source, R.id.car_place_plate_location, "field 'carPlacePlateLocation'");
        target.submitEdit = (Button) finder.findRequiredView(source, R.id.submitEdit, "field 'submitEdit'");
        View view;
        view = finder.findRequiredView(source, R.id.delete, "method 'onDeleteBikePlace'");
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // opens the delete confirmation only once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    View p0
                ) {
                    target.onDeleteBikePlace();
                }
            });
    }

    /**
     * Only the view fields are nulled here; the listener set on the delete view stays attached to
     * that view.
     */
    public static void reset(BikePlaceNoAuthenticationEditActivity target) {
        target.toolbarTitle = null;
        target.toolbar = null;
        target.etCarPlaceTitle = null;
        target.carPlacePlateTitle = null;
        target.line = null;
        target.etCarPlaceDesc = null;
        target.carPlacePlateDesc = null;
        target.tvCarPlaceChooseAddress = null;
        target.carPlacePlateLocation = null;
        target.submitEdit = null;
    }
}
