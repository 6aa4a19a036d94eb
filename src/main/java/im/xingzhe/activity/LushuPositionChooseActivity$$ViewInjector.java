/*
 * Binds LushuPositionChooseActivity's views for ButterKnife. inject looks up the map, address
 * label, search box and center icon by id and stores them in the activity's package-visible
 * fields. It then attaches debouncing click listeners that route the search and confirm buttons to
 * onSearchClick and onClickConfirmBtn. reset clears only those four fields and leaves the button
 * listeners attached.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baidu.mapapi.map.MapView;

import im.xingzhe.R;

public class LushuPositionChooseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuPositionChooseActivity target, Object source) {
    target.mapView = (MapView) finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.addressView = (TextView) finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.searchText = (EditText) finder.findRequiredView(source, R.id.searchText, "field 'searchText'");
    target.centerLocationIcon = (ImageView) finder.findRequiredView(source, R.id.centerLocationIcon, "field 'centerLocationIcon'");
    // findRequiredView insists the id exists in source; the description string names the binding
    // in the failure. DebouncingOnClickListener makes a quick double tap run the handler once.
    finder.findRequiredView(source, R.id.searchBtn, "method 'onSearchClick'")
        .setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view
            ) {
              target.onSearchClick();
            }
          }
        );
    finder.findRequiredView(source, R.id.confirmBtn, "method 'onClickConfirmBtn'")
        .setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view
            ) {
              target.onClickConfirmBtn();
            }
          }
        );
  }

  public static void reset(im.xingzhe.activity.LushuPositionChooseActivity target) {
    target.mapView = null;
    target.addressView = null;
    target.searchText = null;
    target.centerLocationIcon = null;
  }
}
