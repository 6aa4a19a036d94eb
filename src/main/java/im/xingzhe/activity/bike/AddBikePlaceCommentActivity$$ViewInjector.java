/*
 * Generated ButterKnife binder for AddBikePlaceCommentActivity. inject assigns nine required views
 * to the activity's fields, including the toolbar, star bar, photo container, photo add button,
 * submit label and comment input. reset clears the same nine fields.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.StarBarView;

public class AddBikePlaceCommentActivity$$ViewInjector {
  /**
   * Each view is cast to its field's type, so the layout's views must have the matching widget
   * classes, such as StarBarView for car_star_bar. A missing id makes findRequiredView fail with
   * the quoted description.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bike.AddBikePlaceCommentActivity target, Object source) {
    target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.carComment = (TextView) finder.findRequiredView(source, R.id.car_comment, "field 'carComment'");
    target.carStarBar = (StarBarView) finder.findRequiredView(source, R.id.car_star_bar, "field 'carStarBar'");
    target.photoContent = (LinearLayout) finder.findRequiredView(source, R.id.photoCotent, "field 'photoContent'");
    target.photoAddBtn = (ImageButton) finder.findRequiredView(source, R.id.photoAddBtn, "field 'photoAddBtn'");
    target.carSubmit = (TextView) finder.findRequiredView(source, R.id.car_submit, "field 'carSubmit'");
    target.activityCarComment = (LinearLayout) finder.findRequiredView(source, R.id.activity_car_comment, "field 'activityCarComment'");
    target.etCarPlaceDesc = (EditText) finder.findRequiredView(source, R.id.et_car_place_desc, "field 'etCarPlaceDesc'");
  }

  /**
   * Called when the binding is released; the views themselves are left untouched.
   */
  public static void reset(im.xingzhe.activity.bike.AddBikePlaceCommentActivity target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.carComment = null;
    target.carStarBar = null;
    target.photoContent = null;
    target.photoAddBtn = null;
    target.carSubmit = null;
    target.activityCarComment = null;
    target.etCarPlaceDesc = null;
  }
}
