/*
 * Binds the nine row views of WorkoutSlopeAdapter.SlopeViewHolder to their layout ids, and reset
 * clears them all. ButterKnife.inject calls inject when a holder is built. findRequiredView looks
 * up each id in source and fails, with the given field text in its message, when the view is
 * missing, so the row layout must contain every id.
 */
package im.xingzhe.activity.slope;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class WorkoutSlopeAdapter$SlopeViewHolder$$ViewInjector {
  /**
   * source is the row's item view. Each lookup is cast to the field's widget type, so an id found
   * on a view of another type fails with a cast error.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.slope.WorkoutSlopeAdapter.SlopeViewHolder target, Object source) {
    target.mIvSlopeLevel = (ImageView) finder.findRequiredView(source, R.id.iv_slope_level, "field 'mIvSlopeLevel'");
    target.distanceView = (TextView) finder.findRequiredView(source, R.id.item_slope_distance, "field 'distanceView'");
    target.avgGradeView = (TextView) finder.findRequiredView(source, R.id.item_slope_avg_max_grade, "field 'avgGradeView'");
    target.elevationGainView = (TextView) finder.findRequiredView(source, R.id.item_slope_elevation_gain, "field 'elevationGainView'");
    target.mItemSlopeTime = (TextView) finder.findRequiredView(source, R.id.item_slope_time, "field 'mItemSlopeTime'");
    target.mItemSlopeAvgSpeed = (TextView) finder.findRequiredView(source, R.id.item_slope_avg_speed, "field 'mItemSlopeAvgSpeed'");
    target.mItemSlopeHr = (TextView) finder.findRequiredView(source, R.id.item_slope_hr, "field 'mItemSlopeHr'");
    target.mItemSlopeCadence = (TextView) finder.findRequiredView(source, R.id.item_slope_cadence, "field 'mItemSlopeCadence'");
    target.mItemSlopePower = (TextView) finder.findRequiredView(source, R.id.item_slope_power, "field 'mItemSlopePower'");
  }

  /**
   * Sets every field to null, dropping the references to the row's views.
   */
  public static void reset(im.xingzhe.activity.slope.WorkoutSlopeAdapter.SlopeViewHolder target) {
    target.mIvSlopeLevel = null;
    target.distanceView = null;
    target.avgGradeView = null;
    target.elevationGainView = null;
    target.mItemSlopeTime = null;
    target.mItemSlopeAvgSpeed = null;
    target.mItemSlopeHr = null;
    target.mItemSlopeCadence = null;
    target.mItemSlopePower = null;
  }
}
