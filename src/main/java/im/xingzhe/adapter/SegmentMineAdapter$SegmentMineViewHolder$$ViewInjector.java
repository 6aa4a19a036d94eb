/*
 * Fills the four TextViews of a SegmentMineAdapter.SegmentMineViewHolder from its row view and
 * sets them back to null in reset.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SegmentMineAdapter$SegmentMineViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SegmentMineAdapter.SegmentMineViewHolder target, Object source) {
    // findRequiredView throws if an id is missing from the source view and names the quoted field
    // in the message, so the row layout must contain all four ids.
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvDistance = (TextView) finder.findRequiredView(source, R.id.tvDistance, "field 'tvDistance'");
    target.tvChallengeCount = (TextView) finder.findRequiredView(source, R.id.tvChallengeCount, "field 'tvChallengeCount'");
    target.tvRanking = (TextView) finder.findRequiredView(source, R.id.tvRanking, "field 'tvRanking'");
  }

  public static void reset(SegmentMineAdapter.SegmentMineViewHolder target) {
    target.tvTitle = null;
    target.tvDistance = null;
    target.tvChallengeCount = null;
    target.tvRanking = null;
  }
}
