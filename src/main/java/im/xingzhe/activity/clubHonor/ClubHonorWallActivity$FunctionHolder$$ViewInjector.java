/*
 * Binds and clears the four TextViews of one function row, looked up by ID in the inflated row
 * view that the holder passes in as source.
 */
package im.xingzhe.activity.clubHonor;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubHonorWallActivity$FunctionHolder$$ViewInjector {
  /**
   * All four IDs must exist in the row layout, because findRequiredView fails on the first one it
   * cannot find.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.clubHonor.ClubHonorWallActivity.FunctionHolder target, Object source) {
    target.NumDesc = (TextView) finder.findRequiredView(source, R.id.NumDesc, "field 'NumDesc'");
    target.NumberCupCount = (TextView) finder.findRequiredView(source, R.id.NumberCupCount, "field 'NumberCupCount'");
    target.lineView = (TextView) finder.findRequiredView(source, R.id.lineView, "field 'lineView'");
    target.NumberCupCountHead = (TextView) finder.findRequiredView(source, R.id.NumberCupCountHead, "field 'NumberCupCountHead'");
  }

  public static void reset(im.xingzhe.activity.clubHonor.ClubHonorWallActivity.FunctionHolder target) {
    target.NumDesc = null;
    target.NumberCupCount = null;
    target.lineView = null;
    target.NumberCupCountHead = null;
  }
}
