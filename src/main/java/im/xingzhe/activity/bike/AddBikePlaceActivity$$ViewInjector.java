/*
 * Generated ButterKnife binder for AddBikePlaceActivity: inject copies five required views (map
 * row, address label, submit button, title and description inputs) into the activity's fields,
 * casting each to its declared type, and reset sets all five back to null.
 */
package im.xingzhe.activity.bike;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class AddBikePlaceActivity$$ViewInjector {
  /**
   * A missing id makes findRequiredView fail with the quoted field description.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bike.AddBikePlaceActivity target, Object source) {
    target.toMap = (RelativeLayout) finder.findRequiredView(source, R.id.map, "field 'toMap'");
    target.address = (TextView) finder.findRequiredView(source, R.id.address, "field 'address'");
    target.submitBtn = (Button) finder.findRequiredView(source, R.id.submit, "field 'submitBtn'");
    target.titleText = (EditText) finder.findRequiredView(source, R.id.title, "field 'titleText'");
    target.descriptionText = (EditText) finder.findRequiredView(source, R.id.description, "field 'descriptionText'");
  }

  public static void reset(im.xingzhe.activity.bike.AddBikePlaceActivity target) {
    target.toMap = null;
    target.address = null;
    target.submitBtn = null;
    target.titleText = null;
    target.descriptionText = null;
  }
}
