/*
 * Fills the item holder's four TextView fields from views found by id, and reset sets them back to
 * null. ItemViewHolder's constructor runs this through ButterKnife.inject, so the fields are set
 * before bindItem reads them. Each lookup is required, so a layout that lacks any of the ids fails
 * with that field's name.
 */
package im.xingzhe.activity.clubHonor.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubHonorHistoryAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClubHonorHistoryAdapter.ItemViewHolder target, Object source) {
    target.tvDate = (TextView) finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvHonorDesc = (TextView) finder.findRequiredView(source, R.id.tvHonorDesc, "field 'tvHonorDesc'");
    target.addCupCount = (TextView) finder.findRequiredView(source, R.id.addCupCount, "field 'addCupCount'");
    target.itemLine = (TextView) finder.findRequiredView(source, R.id.itemLine, "field 'itemLine'");
  }

  public static void reset(ClubHonorHistoryAdapter.ItemViewHolder target) {
    target.tvDate = null;
    target.tvHonorDesc = null;
    target.addCupCount = null;
    target.itemLine = null;
  }
}
