/*
 * Binds BiciLocationActivity's view fields to their layout ids and wires its click handling;
 * ButterKnife.inject calls it. Each lookup uses findRequiredView, which fails with the given
 * description if the id is absent, so every listed view must exist in the layout. Both control
 * layouts send clicks to target.onClick through a DebouncingOnClickListener, which ignores clicks
 * that arrive before the previous one has been processed. reset clears the fields but leaves the
 * listeners in place.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.mapapi.map.MapView;

import im.xingzhe.R;
import im.xingzhe.view.MapZoomView;

public class BiciLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BiciLocationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mMapView'");
      target.mMapView = (MapView) view;
    view = finder.findRequiredView(source, R.id.bike_name, "field 'mBikeNameView'");
      target.mBikeNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionText'");
      target.mDescriptionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.bike_time, "field 'mBikeTimeView'");
      target.mBikeTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.lock_control_icon, "field 'mLockControlIcon'");
      target.mLockControlIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lock_control_text, "field 'mLockControlText'");
      target.mLockControlText = (TextView) view;
    view = finder.findRequiredView(source, R.id.alarm_control_layout, "field 'mAlarmControlLayout' and method 'onClick'");
      target.mAlarmControlLayout = (LinearLayout) view;
      // The alarm layout is both stored in a field and clickable; onClick tells it apart from the
      // lock layout by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
          target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.alarm_control_icon, "field 'mAlarmControlIcon'");
      target.mAlarmControlIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.alarm_control_text, "field 'mAlarmControlText'");
      target.mAlarmControlText = (TextView) view;
    view = finder.findRequiredView(source, R.id.zoomView, "field 'mZoomView'");
      target.mZoomView = (MapZoomView) view;
    // The lock layout gets only a click binding and no field, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.lock_control_layout, "method 'onClick'");
      view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
          target.onClick(clicked);
      }
    });
  }

  public static void reset(BiciLocationActivity target) {
      target.mMapView = null;
      target.mBikeNameView = null;
      target.mDescriptionText = null;
      target.mBikeTimeView = null;
      target.mLockControlIcon = null;
      target.mLockControlText = null;
      target.mAlarmControlLayout = null;
      target.mAlarmControlIcon = null;
      target.mAlarmControlText = null;
      target.mZoomView = null;
  }
}
