/*
 * Binds the three views of a point-of-interest row to the holder's fields, and reset clears them
 * again. The holder's fields can be read only after inject has run on an inflated row. Each lookup
 * fails if its id is missing, and the message names the field.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class PoiAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.PoiAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.addressView = (TextView) view;
    view = finder.findRequiredView(source, R.id.checkView, "field 'checkView'");
    target.checkView = (ImageView) view;
  }

  public static void reset(im.xingzhe.adapter.PoiAdapter.ViewHolder target) {
    target.nameView = null;
    target.addressView = null;
    target.checkView = null;
  }
}
