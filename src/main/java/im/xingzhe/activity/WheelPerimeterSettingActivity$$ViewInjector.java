/*
 * Generates ButterKnife's view binding for WheelPerimeterSettingActivity. inject stores the title
 * text view in the activity and attaches click listeners to three layout sections, each forwarding
 * to a handler method on the activity. reset clears the injected field.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class WheelPerimeterSettingActivity$$ViewInjector {
  /**
   * Each findRequiredView fails, with the quoted description in its message, when the id is not in
   * the source. DebouncingOnClickListener drops taps that arrive before the previous click has
   * been handled.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.WheelPerimeterSettingActivity target, Object source) {
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    View view;
    view = finder.findRequiredView(source, R.id.heartrateSectionLayout, "method 'onHeartrateSectionClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onHeartrateSectionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cadenceSectionLayout, "method 'onCadenceSectionClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onCadenceSectionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.cadenceWheelLayout, "method 'onCadenceWheelClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View v) {
          target.onCadenceWheelClick();
        }
      });
  }

  /**
   * Only the field is nulled; the click listeners stay attached to their views.
   */
  public static void reset(im.xingzhe.activity.WheelPerimeterSettingActivity target) {
    target.titleView = null;
  }
}
