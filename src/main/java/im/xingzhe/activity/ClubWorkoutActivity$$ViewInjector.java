/*
 * Binds the workout screen's title and list views onto the activity's fields, and nulls them again
 * in reset.
 */
package im.xingzhe.activity;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubWorkoutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ClubWorkoutActivity target, Object source) {
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.listView = (ListView) finder.findRequiredView(source, R.id.workout_list, "field 'listView'");
  }

  public static void reset(ClubWorkoutActivity target) {
    target.titleView = null;
    target.listView = null;
  }
}
