/*
 * Binds the title, distance and divider views of a plain place row by id onto a
 * NotAuthenBikePlaceHolder; reset nulls all three references.
 */
package im.xingzhe.activity.bike.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class NewBikePlaceListAdapter$NotAuthenBikePlaceHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewBikePlaceListAdapter.NotAuthenBikePlaceHolder target, Object source) {
    target.carTitle = (TextView) finder.findRequiredView(source, R.id.carTitle, "field 'carTitle'");
    target.carDistance = (TextView) finder.findRequiredView(source, R.id.carDistance, "field 'carDistance'");
    // The divider is cast to TextView to match the holder's field, although the adapter only
    // toggles its visibility.
    target.itemDivide = (TextView) finder.findRequiredView(source, R.id.itemDivide, "field 'itemDivide'");
  }

  public static void reset(NewBikePlaceListAdapter.NotAuthenBikePlaceHolder target) {
    target.carTitle = null;
    target.carDistance = null;
    target.itemDivide = null;
  }
}
