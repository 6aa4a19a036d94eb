/*
 * Binds the map view and zoom control of the event location layout to EventLocationActivity, and
 * reset clears them.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;

import im.xingzhe.R;
import im.xingzhe.view.MapZoomView;

public class EventLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EventLocationActivity target, Object source) {
    target.mapView = (MapView) finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.zoomView = (MapZoomView) finder.findRequiredView(source, R.id.zoomView, "field 'zoomView'");
  }

  public static void reset(EventLocationActivity target) {
    target.mapView = null;
    target.zoomView = null;
  }
}
