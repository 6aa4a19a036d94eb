/*
 * Binds UserCardActivity's form widgets and click handlers to the views found in a source, and
 * later clears those widget references. inject looks up ten fields by resource id and casts each
 * to EditText or TextView. It then attaches a debouncing click listener to four more views, each
 * forwarding to one handler method on the activity. reset nulls the same ten fields but leaves the
 * listeners on the views.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class UserCardActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.UserCardActivity target, Object source) {
    // findRequiredView throws when the id is absent, and the quoted string names the field in that
    // error. Each cast must match the widget type used in the layout.
    target.nameView = (android.widget.EditText) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.cardView = (android.widget.EditText) finder.findRequiredView(source, R.id.cardView, "field 'cardView'");
    target.genderView = (android.widget.TextView) finder.findRequiredView(source, R.id.genderView, "field 'genderView'");
    target.birthdayView = (android.widget.TextView) finder.findRequiredView(source, R.id.birthdayView, "field 'birthdayView'");
    target.phoneView = (android.widget.EditText) finder.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
    target.emailView = (android.widget.EditText) finder.findRequiredView(source, R.id.emailView, "field 'emailView'");
    target.addressView = (android.widget.EditText) finder.findRequiredView(source, R.id.addressView, "field 'addressView'");
    target.contactNameView = (android.widget.EditText) finder.findRequiredView(source, R.id.contactNameView, "field 'contactNameView'");
    target.contactPhoneView = (android.widget.EditText) finder.findRequiredView(source, R.id.contactPhoneView, "field 'contactPhoneView'");
    target.cityView = (android.widget.TextView) finder.findRequiredView(source, R.id.cityView, "field 'cityView'");
    // One local is reused for every clickable view, since after lookup only its listener is
    // needed.
    View view;
    view = finder.findRequiredView(source, R.id.genderLayout, "method 'onGenderClick'");
    // DebouncingOnClickListener drops further clicks until its re-enable runs on the main thread,
    // so a rapid double tap reaches the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGenderClick();
        }
      });
    view = finder.findRequiredView(source, R.id.birthdayLayout, "method 'onBirthdayClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBirthdayClick();
        }
      });
    // The save button goes through the same debounce, which keeps a double tap from calling
    // onSaveClick twice.
    view = finder.findRequiredView(source, R.id.saveBtn, "method 'onSaveClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSaveClick();
        }
      });
    view = finder.findRequiredView(source, R.id.selectCity, "method 'onSelectCity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSelectCity();
        }
      });
  }

  /**
   * Only the ten injected fields are nulled. The click listeners stay attached to their views and
   * still reference the target through the anonymous classes.
   */
  public static void reset(im.xingzhe.activity.UserCardActivity target) {
    target.nameView = null;
    target.cardView = null;
    target.genderView = null;
    target.birthdayView = null;
    target.phoneView = null;
    target.emailView = null;
    target.addressView = null;
    target.contactNameView = null;
    target.contactPhoneView = null;
    target.cityView = null;
  }
}
