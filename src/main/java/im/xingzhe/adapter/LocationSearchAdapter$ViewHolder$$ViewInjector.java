/*
 * Binds the name and address text views of a location search row to the matching fields of
 * LocationSearchAdapter.ViewHolder, looking each one up by resource id, and can set both fields
 * back to null.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class LocationSearchAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LocationSearchAdapter.ViewHolder target, Object source) {
    View view;
    // Both views go through findRequiredView, so the row layout must contain both ids; the quoted
    // text names the field being filled.
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.addressView = (TextView) view;
  }

  public static void reset(LocationSearchAdapter.ViewHolder target) {
    target.nameView = null;
    target.addressView = null;
  }
}
