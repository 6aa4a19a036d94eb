/*
 * Binds the GPS detail screen's views to its fields by resource id, and wires the AGPS refresh
 * button to its handler through a listener that ignores rapid repeat taps. findRequiredView fails
 * during binding if the layout lacks an id, and each cast must match the declared field type. The
 * description string is only used to name the binding when that failure is reported.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class GpsDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.GpsDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gps_sky_view, "field 'mGpsSkyView'");
    target.mGpsSkyView = (im.xingzhe.view.GpsSkyView) view;
    view = finder.findRequiredView(source, R.id.satellites_num, "field 'mSatellitesNum'");
    target.mSatellitesNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.latitude_view, "field 'mLatView'");
    target.mLatView = (TextView) view;
    view = finder.findRequiredView(source, R.id.longitude_view, "field 'mLongView'");
    target.mLongView = (TextView) view;
    view = finder.findRequiredView(source, R.id.altitude_view, "field 'mAltView'");
    target.mAltView = (TextView) view;
    view = finder.findRequiredView(source, R.id.accuracy_view, "field 'mAccView'");
    target.mAccView = (TextView) view;
    view = finder.findRequiredView(source, R.id.speed_view, "field 'mSpeedView'");
    target.mSpeedView = (TextView) view;
    view = finder.findRequiredView(source, R.id.bearing_view, "field 'mBearingView'");
    target.mBearingView = (TextView) view;
    view = finder.findRequiredView(source, R.id.gps_time_view, "field 'mGpsTimeView'");
    target.mGpsTimeView = (TextView) view;
    // The refresh button has no field, so only a listener is attached and reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btn_refresh_agps, "method 'onAgpsRefresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onAgpsRefresh();
        }
      });
  }

  /**
   * Nulls each injected view field so the activity keeps no view references; the listener set in
   * inject is not removed here.
   */
  public static void reset(im.xingzhe.activity.GpsDetailActivity target) {
    target.mGpsSkyView = null;
    target.mSatellitesNum = null;
    target.mLatView = null;
    target.mLongView = null;
    target.mAltView = null;
    target.mAccView = null;
    target.mSpeedView = null;
    target.mBearingView = null;
    target.mGpsTimeView = null;
  }
}
