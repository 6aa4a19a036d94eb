/*
 * Binds the seven views that a checked-place row needs, looked up by id, onto an
 * AuthenBikePlaceHolder. reset sets every one of those references back to null, so the holder no
 * longer points at the row's views.
 */
package im.xingzhe.activity.bike.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.BikePlaceListTagView;

public class NewBikePlaceListAdapter$AuthenBikePlaceHolder$$ViewInjector {
  /**
   * Each lookup casts to the field's type. If the layout lacks an id, findRequiredView fails and
   * names the field quoted in its last argument.
   */
  public static void inject(ButterKnife.Finder finder, final NewBikePlaceListAdapter.AuthenBikePlaceHolder target, Object source) {
    target.carIcon = (ImageView) finder.findRequiredView(source, R.id.carIcon, "field 'carIcon'");
    target.carTitle = (TextView) finder.findRequiredView(source, R.id.carTitle, "field 'carTitle'");
    target.carAuthentication = (TextView) finder.findRequiredView(source, R.id.carAuthentication, "field 'carAuthentication'");
    target.carDistance = (TextView) finder.findRequiredView(source, R.id.carDistance, "field 'carDistance'");
    target.carDivideLine = (TextView) finder.findRequiredView(source, R.id.carDivideLine, "field 'carDivideLine'");
    target.tagView = (BikePlaceListTagView) finder.findRequiredView(source, R.id.tagView, "field 'tagView'");
    target.discountLayout = (LinearLayout) finder.findRequiredView(source, R.id.discountLayout, "field 'discountLayout'");
  }

  public static void reset(NewBikePlaceListAdapter.AuthenBikePlaceHolder target) {
    target.carIcon = null;
    target.carTitle = null;
    target.carAuthentication = null;
    target.carDistance = null;
    target.carDivideLine = null;
    target.tagView = null;
    target.discountLayout = null;
  }
}
