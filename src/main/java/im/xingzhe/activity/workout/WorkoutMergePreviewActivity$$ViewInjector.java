/*
 * Butter Knife binder for WorkoutMergePreviewActivity. inject finds each of the five annotated
 * views by id and assigns it, cast, to its field. reset sets the same five fields back to null.
 */
package im.xingzhe.activity.workout;

import android.view.View;

import butterknife.ButterKnife;

import im.xingzhe.R;

// Generated code from Butter Knife. Do not modify!
public class WorkoutMergePreviewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.workout.WorkoutMergePreviewActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in the source, and names the field in its
    // message.
    view = finder.findRequiredView(source, R.id.map_container, "field 'mapContainer'");
    target.mapContainer = (android.widget.FrameLayout) view;
    view = finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
    target.mapChangeBtn = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
    target.zoomIn = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
    target.zoomOut = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.workout_merge_confirm, "field 'mergeConfirm'");
    target.mergeConfirm = (android.widget.TextView) view;
  }

  public static void reset(im.xingzhe.activity.workout.WorkoutMergePreviewActivity target) {
    target.mapContainer = null;
    target.mapChangeBtn = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.mergeConfirm = null;
  }
}
