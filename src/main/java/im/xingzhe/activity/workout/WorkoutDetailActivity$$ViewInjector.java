/*
 * Binds the activity's tab strip and view pager to the views with the matching ids through the
 * ButterKnife finder, failing with the quoted field name if one is absent; reset clears both
 * fields.
 */
package im.xingzhe.activity.workout;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class WorkoutDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.workout.WorkoutDetailActivity target, Object source) {
    target.scrollTabStrip = (im.xingzhe.lib.widget.ScrollTabStrip) finder.findRequiredView(source, R.id.workout_scrollTabStrip, "field 'scrollTabStrip'");
    target.pager = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.workout_pager, "field 'pager'");
  }

  public static void reset(im.xingzhe.activity.workout.WorkoutDetailActivity target) {
    target.scrollTabStrip = null;
    target.pager = null;
  }
}
