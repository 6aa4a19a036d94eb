/*
 * Fills the five view fields of WorkoutLikeDetailAdapter.ViewHolder from a row by resource id,
 * casting each to its declared type; reset sets them back to null. findRequiredView gets a field
 * label for reporting a missing view, so every id must exist in the inflated layout.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class WorkoutLikeDetailAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.WorkoutLikeDetailAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.workout_like_main_team, "field 'teamView'");
    target.teamView = (TextView) view;
    view = finder.findRequiredView(source, R.id.workout_like_city, "field 'cityName'");
    target.cityName = (TextView) view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = (UserAvatarView) view;
    view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainerLayout'");
    target.medalContainerLayout = (LinearLayout) view;
  }

  /**
   * Clears the same five fields that inject fills; the two methods must change together.
   */
  public static void reset(im.xingzhe.adapter.WorkoutLikeDetailAdapter.ViewHolder target) {
    target.nameView = null;
    target.teamView = null;
    target.cityName = null;
    target.photoView = null;
    target.medalContainerLayout = null;
  }
}
