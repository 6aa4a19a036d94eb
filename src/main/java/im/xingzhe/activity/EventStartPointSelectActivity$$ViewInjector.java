/*
 * Binds the map view, search box, POI list, zoom control and search button of an
 * EventStartPointSelectActivity by id. Clicks on the search button are routed to onSearchClick.
 * reset sets the four view fields back to null.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.mapapi.map.MapView;

import im.xingzhe.R;
import im.xingzhe.view.MapZoomView;

public class EventStartPointSelectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.EventStartPointSelectActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapView = (MapView) view;
    // The layout id searchText is stored in the field named searchEdit; its keyboard action is
    // wired by the activity itself, not here.
    view = finder.findRequiredView(source, R.id.searchText, "field 'searchEdit'");
    target.searchEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) view;
    view = finder.findRequiredView(source, R.id.zoomView, "field 'zoomView'");
    target.zoomView = (MapZoomView) view;
    // The button is not kept in a field, so reset has nothing to clear for it; its clicks are
    // debounced.
    view = finder.findRequiredView(source, R.id.searchBtn, "method 'onSearchClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0) {
          target.onSearchClick();
        }
      });
  }

  public static void reset(im.xingzhe.activity.EventStartPointSelectActivity target) {
    target.mapView = null;
    target.searchEdit = null;
    target.listView = null;
    target.zoomView = null;
  }
}
