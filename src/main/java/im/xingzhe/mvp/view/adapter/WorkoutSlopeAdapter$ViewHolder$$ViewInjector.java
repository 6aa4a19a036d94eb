/*
 * Assigns the five view fields of a WorkoutSlopeAdapter.ViewHolder by looking up their ids in a
 * source view through ButterKnife's Finder, and clears them again in reset.
 */
package im.xingzhe.mvp.view.adapter;

import android.widget.ImageView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.FontTextView;

public class WorkoutSlopeAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WorkoutSlopeAdapter.ViewHolder target, Object source) {
    // findRequiredView fails with an error naming the field when the layout lacks the id, so a
    // missing view is reported as soon as the holder is built.
    target.mIvSlopeLevel = (ImageView) finder.findRequiredView(source, R.id.iv_slope_level, "field 'mIvSlopeLevel'");
    target.mTvDistance = (FontTextView) finder.findRequiredView(source, R.id.tv_distance, "field 'mTvDistance'");
    target.mTvSlope = (FontTextView) finder.findRequiredView(source, R.id.tv_slope, "field 'mTvSlope'");
    target.mTvClimb = (FontTextView) finder.findRequiredView(source, R.id.tv_climb, "field 'mTvClimb'");
    target.mTvTime = (FontTextView) finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
  }

  public static void reset(WorkoutSlopeAdapter.ViewHolder target) {
    // Drops every view reference held by the holder.
    target.mIvSlopeLevel = null;
    target.mTvDistance = null;
    target.mTvSlope = null;
    target.mTvClimb = null;
    target.mTvTime = null;
  }
}
