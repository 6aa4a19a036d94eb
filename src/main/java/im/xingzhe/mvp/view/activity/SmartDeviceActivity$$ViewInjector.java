/*
 * Fills and clears SmartDeviceActivity's recyclerView: inject fetches the required rv_devices view
 * from source through the ButterKnife finder, and reset sets that field back to null.
 */
package im.xingzhe.mvp.view.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SmartDeviceActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.mvp.view.activity.SmartDeviceActivity target, Object source) {
        target.recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.rv_devices, "field 'recyclerView'");
    }

    public static void reset(im.xingzhe.mvp.view.activity.SmartDeviceActivity target) {
        target.recyclerView = null;
    }
}
