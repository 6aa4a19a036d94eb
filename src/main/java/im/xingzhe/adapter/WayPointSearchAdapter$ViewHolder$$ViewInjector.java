/*
 * Binds the way point row holder's name and address fields to their views by id through the
 * ButterKnife finder. Binding fails if either id is missing, and reset nulls both fields.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class WayPointSearchAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WayPointSearchAdapter.ViewHolder target, Object source) {
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.addressView = (TextView) finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
  }

  public static void reset(WayPointSearchAdapter.ViewHolder target) {
    target.nameView = null;
    target.addressView = null;
  }
}
