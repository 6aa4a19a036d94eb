/*
 * Attaches the sport edit screen's views to the activity's fields and forwards user actions to it.
 * The hide switch goes to onChecked, and the type row, save and delete views go to their click
 * methods. Every lookup is required, so a missing id fails the bind with the quoted description.
 * reset clears only the four fields.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class SportEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.SportEditActivity target, Object source) {
    target.sportTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.sportTitleView, "field 'sportTitleView'");
    target.descriptionView = (android.widget.TextView) finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
    target.typeText = (android.widget.TextView) finder.findRequiredView(source, R.id.typeText, "field 'typeText'");
    View view;
    // One lookup gives both the hideSwitcher field and the view whose checked-change listener is
    // set below.
    view = finder.findRequiredView(source, R.id.sport_hide_switcher, "field 'hideSwitcher' and method 'onChecked'");
    target.hideSwitcher = (android.widget.Switch) view;
    ((android.widget.CompoundButton) view).setOnCheckedChangeListener(
      new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          android.widget.CompoundButton p0,
          boolean p1
        ) {
          // Only the new checked state is passed on. The button argument is ignored.
          target.onChecked(p1);
        }
      });
    // The type row, save and delete views are not kept in fields. They only receive debounced
    // click listeners.
    view = finder.findRequiredView(source, R.id.sport_type_layout, "method 'onTypeClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTypeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.saveBtn, "method 'onSaveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSaveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.deleteBtn, "method 'onDeleteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDeleteClick();
        }
      });
  }

  /**
   * Listeners stay attached to their views. Only the field references are cleared.
   */
  public static void reset(im.xingzhe.activity.SportEditActivity target) {
    target.sportTitleView = null;
    target.descriptionView = null;
    target.typeText = null;
    target.hideSwitcher = null;
  }
}
