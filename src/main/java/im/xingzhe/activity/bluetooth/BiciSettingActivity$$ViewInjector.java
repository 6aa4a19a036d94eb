/*
 * Binds the views of BiciSettingActivity's layout to its fields by resource ID and wires their
 * click handlers; reset later clears those fields. inject looks each view up through the Finder
 * from source, casts it to the field's widget type and, for clickable views, installs a listener
 * that calls back into the activity. Four views route to the activity's onClick(View), which tells
 * them apart by ID, and the unbind button routes to unbindBtnClick. inject must run after the
 * layout is set, since every lookup is required.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class BiciSettingActivity$$ViewInjector {

    /**
     * Each lookup uses findRequiredView, which fails with the given description when the ID is
     * absent, so a layout missing any of these views stops injection at that view; a view of
     * another widget type fails at the cast.
     */
    public static void inject(ButterKnife.Finder finder, final BiciSettingActivity target, Object source) {
        View view;
        // The view is kept in the local so the same instance can be both stored in the field and
        // given a listener.
        view = finder.findRequiredView(source, R.id.device_name_layout, "field 'deviceNameLayout' and method 'onClick'");
        target.deviceNameLayout = (LinearLayout) view;
        // DebouncingOnClickListener collapses rapid repeated clicks into one doClick call, and the
        // clicked view p0 is passed on so onClick can switch on its ID.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        target.deviceNameValue = (TextView) finder.findRequiredView(source, R.id.device_name_value, "field 'deviceNameValue'");
        target.bikeIdValue = (TextView) finder.findRequiredView(source, R.id.bike_id_value, "field 'bikeIdValue'");
        target.bikeModelValue = (TextView) finder.findRequiredView(source, R.id.bike_model_value, "field 'bikeModelValue'");
        target.bikeColorValue = (TextView) finder.findRequiredView(source, R.id.bike_color_value, "field 'bikeColorValue'");
        target.totalDistanceValue = (TextView) finder.findRequiredView(source, R.id.total_distance_value, "field 'totalDistanceValue'");
        target.totalCranksValue = (TextView) finder.findRequiredView(source, R.id.total_cranks_value, "field 'totalCranksValue'");
        view = finder.findRequiredView(source, R.id.firmware_version_layout, "field 'fwVersionLayout' and method 'onClick'");
        target.fwVersionLayout = (LinearLayout) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        target.fwVersionFlag = (TextView) finder.findRequiredView(source, R.id.firmware_version_flag, "field 'fwVersionFlag'");
        target.fwVersionValue = (TextView) finder.findRequiredView(source, R.id.firmware_version_value, "field 'fwVersionValue'");
        target.remainSpaceValue = (TextView) finder.findRequiredView(source, R.id.remain_space_value, "field 'remainSpaceValue'");
        target.autoConnectSwitch = (Switch) finder.findRequiredView(source, R.id.auto_connect_switch, "field 'autoConnectSwitch'");
        target.autoFinishSwitch = (Switch) finder.findRequiredView(source, R.id.auto_finish_switch, "field 'autoFinishSwitch'");
        target.widthLightValue = (TextView) finder.findRequiredView(source, R.id.width_light_value, "field 'widthLightValue'");
        target.settingSubLayout = (LinearLayout) finder.findRequiredView(source, R.id.setting_sub_layout, "field 'settingSubLayout'");
        // The unbind button's handler takes no argument, so the clicked view is dropped here.
        view = finder.findRequiredView(source, R.id.unbindBtn, "field 'unbindBtn' and method 'unbindBtnClick'");
        target.unbindBtn = (Button) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.unbindBtnClick();
                    }
                });
        target.autoNotifySwitch = (Switch) finder.findRequiredView(source, R.id.auto_nofify_switch, "field 'autoNotifySwitch'");
        // The width light and format rows have no field, only a click listener, so reset has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.width_light_layout, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.format_layout, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(View p0) {
                        target.onClick(p0);
                    }
                });
    }

    /**
     * Nulls the 17 fields that inject filled; the click listeners set on the views are left in
     * place.
     */
    public static void reset(BiciSettingActivity target) {
        target.deviceNameLayout = null;
        target.deviceNameValue = null;
        target.bikeIdValue = null;
        target.bikeModelValue = null;
        target.bikeColorValue = null;
        target.totalDistanceValue = null;
        target.totalCranksValue = null;
        target.fwVersionLayout = null;
        target.fwVersionFlag = null;
        target.fwVersionValue = null;
        target.remainSpaceValue = null;
        target.autoConnectSwitch = null;
        target.autoFinishSwitch = null;
        target.widthLightValue = null;
        target.settingSubLayout = null;
        target.unbindBtn = null;
        target.autoNotifySwitch = null;
    }
}
