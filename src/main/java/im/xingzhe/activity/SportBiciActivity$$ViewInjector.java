/*
 * Wires the Bici sport screen's views into the activity's fields and routes taps on the stop view
 * to its stopSport method, while reset clears the same fields. inject has to run after the layout
 * exists, because each lookup goes through the given finder against the source. Every lookup is
 * required, so a missing id fails the whole bind with the quoted field description in the error.
 */
package im.xingzhe.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class SportBiciActivity$$ViewInjector {
  /**
   * target is final so that the anonymous click listener below can still call back into it after
   * inject returns.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.SportBiciActivity target, Object source) {
    target.speedView = (android.widget.TextView) finder.findRequiredView(source, R.id.speedView, "field 'speedView'");
    target.distanceView = (android.widget.TextView) finder.findRequiredView(source, R.id.distanceView, "field 'distanceView'");
    target.durationView = (android.widget.TextView) finder.findRequiredView(source, R.id.durationView, "field 'durationView'");
    target.avgSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.avgSpeedView, "field 'avgSpeedView'");
    target.maxSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.maxSpeedView, "field 'maxSpeedView'");
    target.calorieView = (android.widget.TextView) finder.findRequiredView(source, R.id.calorieView, "field 'calorieView'");
    target.altitudeView = (android.widget.TextView) finder.findRequiredView(source, R.id.altitudeView, "field 'altitudeView'");
    target.elevationGainView = (android.widget.TextView) finder.findRequiredView(source, R.id.elevationGainView, "field 'elevationGainView'");
    target.gradeView = (android.widget.TextView) finder.findRequiredView(source, R.id.gradeView, "field 'gradeView'");
    target.cadenceView = (android.widget.TextView) finder.findRequiredView(source, R.id.cadence_view, "field 'cadenceView'");
    View view;
    // One lookup serves both the field assignment and the listener registration, which is why its
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.tv_stop_sport, "field 'stopBtn' and method 'stopSport'");
    target.stopBtn = (android.widget.TextView) view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // dispatched, so rapid taps do not queue repeated stop requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.stopSport();
        }
      });
  }

  /**
   * Only the field references are nulled. The click listener set on the stop view stays on that
   * view.
   */
  public static void reset(im.xingzhe.activity.SportBiciActivity target) {
    target.speedView = null;
    target.distanceView = null;
    target.durationView = null;
    target.avgSpeedView = null;
    target.maxSpeedView = null;
    target.calorieView = null;
    target.altitudeView = null;
    target.elevationGainView = null;
    target.gradeView = null;
    target.cadenceView = null;
    target.stopBtn = null;
  }
}
