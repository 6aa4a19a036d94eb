/*
 * Fills one task row's holder with its description, progress, reward, achieved icon and
 * not-achieved label, all taken from the row view passed as source. reset clears all five
 * references.
 */
package im.xingzhe.activity.clubHonor;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubHonorMonthActivity$ClubMonthTaskItemViewHolder$$ViewInjector {
  /**
   * source is the holder's own inflated row, so each id is looked up inside that row rather than
   * in the activity. Every row built by the activity therefore binds to its own child views.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.clubHonor.ClubHonorMonthActivity.ClubMonthTaskItemViewHolder target, Object source) {
    target.descItem = (android.widget.TextView) finder.findRequiredView(source, R.id.descItem, "field 'descItem'");
    target.progressItem = (android.widget.TextView) finder.findRequiredView(source, R.id.progressItem, "field 'progressItem'");
    target.rewardItem = (android.widget.TextView) finder.findRequiredView(source, R.id.rewardItem, "field 'rewardItem'");
    target.isGetItem = (android.widget.ImageView) finder.findRequiredView(source, R.id.isGetItem, "field 'isGetItem'");
    target.notGetItem = (android.widget.TextView) finder.findRequiredView(source, R.id.notGetItem, "field 'notGetItem'");
  }

  public static void reset(im.xingzhe.activity.clubHonor.ClubHonorMonthActivity.ClubMonthTaskItemViewHolder target) {
    target.descItem = null;
    target.progressItem = null;
    target.rewardItem = null;
    target.isGetItem = null;
    target.notGetItem = null;
  }
}
