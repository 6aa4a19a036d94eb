/*
 * Generated view binding for the bike place edit activity. inject looks up every annotated view in
 * source by resource id, casts it into the matching field on target, and wraps click handlers in
 * debouncing listeners that forward to the activity's handler methods. reset clears those fields
 * again. inject has to run once the layout is set and before the activity reads any bound field,
 * which is why the activity calls ButterKnife.inject right after setContentView.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.TagView;

public class BikePlaceAlreadyAuthenticationEditActivity$$ViewInjector{
	/**
	 * findRequiredView fails with an exception naming the field or method from its description
	 * string if the id is missing from source, so a layout change that drops one of these ids
	 * breaks inject at runtime rather than leaving a null field. Each cast assumes the view type
	 * in the layout matches the field type.
	 */
	public static void inject(ButterKnife.Finder finder, final BikePlaceAlreadyAuthenticationEditActivity target, Object source) {
		target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
		target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		// One lookup serves both a field and a click handler, so the same View is assigned and
		// then given a listener; the local view variable is reused for each such pair.
		View view = finder.findRequiredView(source, R.id.carPlaceIcon, "field 'carPlaceIcon' and method 'onBikePlaceIconClick'");
		target.carPlaceIcon = (ImageView) view;
		// DebouncingOnClickListener drops rapid repeat taps, so a double tap on these views runs
		// the handler only once.
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
						View v
				) {
					target.onBikePlaceIconClick();
				}
			});
		view = finder.findRequiredView(source, R.id.car_place_plate_icon, "field 'carPlacePlateIcon' and method 'onPhotoContainerClick'");
		target.carPlacePlateIcon = (RelativeLayout) view;
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
						View v
				) {
					target.onPhotoContainerClick();
				}
			});
		target.imageTitle = (TextView) finder.findRequiredView(source, R.id.imageTitle, "field 'imageTitle'");
		target.photoContent = (LinearLayout) finder.findRequiredView(source, R.id.photoCotent, "field 'photoContent'");
		view = finder.findRequiredView(source, R.id.photoAddBtn, "field 'photoAddBtn' and method 'onAddBikePlaceImage'");
		target.photoAddBtn = (ImageButton) view;
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
						View v
				) {
					target.onAddBikePlaceImage();
				}
			});
		target.carPlacePlateImage = (RelativeLayout) finder.findRequiredView(source, R.id.car_place_plate_image, "field 'carPlacePlateImage'");
		target.tvCarPlaceChooseAddress = (TextView) finder.findRequiredView(source, R.id.tv_car_place_choose_address, "field 'tvCarPlaceChooseAddress'");
		target.carPlacePlateLocation = (RelativeLayout) finder.findRequiredView(source, R.id.car_place_plate_location, "field 'carPlacePlateLocation'");
		target.etCarPlaceTitle = (EditText) finder.findRequiredView(source, R.id.et_car_place_title, "field 'etCarPlaceTitle'");
		target.carPlacePlateTitle = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_title, "field 'carPlacePlateTitle'");
		target.etCarPlacePhotoNum = (EditText) finder.findRequiredView(source, R.id.et_car_place_photo_num, "field 'etCarPlacePhotoNum'");
		target.carPlacePlatePhoneNum = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_phone_num, "field 'carPlacePlatePhoneNum'");
		target.etCarPlaceWorkTime = (EditText) finder.findRequiredView(source, R.id.et_car_place_work_time, "field 'etCarPlaceWorkTime'");
		target.carPlacePlateWorkTime = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_work_time, "field 'carPlacePlateWorkTime'");
		target.carPlacePlateServiceType = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_service_type, "field 'carPlacePlateServiceType'");
		target.etCarPlaceDesc = (EditText) finder.findRequiredView(source, R.id.et_car_place_desc, "field 'etCarPlaceDesc'");
		target.carPlacePlateDesc = (LinearLayout) finder.findRequiredView(source, R.id.car_place_plate_desc, "field 'carPlacePlateDesc'");
		target.tagView = (TagView) finder.findRequiredView(source, R.id.tagView, "field 'tagView'");
		view = finder.findRequiredView(source, R.id.car_place_plate_submit, "field 'submitEdit' and method 'onSubmitBikePlaceEdit'");
		target.submitEdit = (Button) view;
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
						View v
				) {
					target.onSubmitBikePlaceEdit();
				}
			});
		// The delete view only gets a click handler and is never stored in a field, which is why
		// reset has no matching line for it.
		view = finder.findRequiredView(source, R.id.delete, "method 'onDeleteBikePlace'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override public void doClick(
						View v
				) {
					target.onDeleteBikePlace();
				}
			});
	}

	/**
	 * Nulls every field that inject assigned, in the same order, so views are not kept alive
	 * through the activity after unbinding; listeners already set on the views are left as they
	 * are.
	 */
	public static void reset(BikePlaceAlreadyAuthenticationEditActivity target) {
		target.toolbarTitle = null;
		target.toolbar = null;
		target.carPlaceIcon = null;
		target.carPlacePlateIcon = null;
		target.imageTitle = null;
		target.photoContent = null;
		target.photoAddBtn = null;
		target.carPlacePlateImage = null;
		target.tvCarPlaceChooseAddress = null;
		target.carPlacePlateLocation = null;
		target.etCarPlaceTitle = null;
		target.carPlacePlateTitle = null;
		target.etCarPlacePhotoNum = null;
		target.carPlacePlatePhoneNum = null;
		target.etCarPlaceWorkTime = null;
		target.carPlacePlateWorkTime = null;
		target.carPlacePlateServiceType = null;
		target.etCarPlaceDesc = null;
		target.carPlacePlateDesc = null;
		target.tagView = null;
		target.submitEdit = null;
	}
}
