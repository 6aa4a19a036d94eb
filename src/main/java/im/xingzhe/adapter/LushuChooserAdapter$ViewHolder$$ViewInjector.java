/*
 * Binds the five views of a route chooser row (map image, check box, title, id and distance) to
 * LushuChooserAdapter.ViewHolder fields by resource id, and can set all five back to null.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class LushuChooserAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LushuChooserAdapter.ViewHolder target, Object source) {
    View view;
    // The quoted descriptions use the holder's field names, which differ from the layout ids, such
    // as lushu_map filling mapView.
    view = finder.findRequiredView(source, R.id.lushu_map, "field 'mapView'");
    target.mapView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.lushu_check_btn, "field 'checkBox'");
    target.checkBox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.tv_lushu_title, "field 'lushuTitle'");
    target.lushuTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_lushu_id, "field 'lushuId'");
    target.lushuId = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_lushu_distance, "field 'lushuDistance'");
    target.lushuDistance = (TextView) view;
  }

  /**
   * Clears the same five fields that inject sets.
   */
  public static void reset(LushuChooserAdapter.ViewHolder target) {
    target.mapView = null;
    target.checkBox = null;
    target.lushuTitle = null;
    target.lushuId = null;
    target.lushuDistance = null;
  }
}
