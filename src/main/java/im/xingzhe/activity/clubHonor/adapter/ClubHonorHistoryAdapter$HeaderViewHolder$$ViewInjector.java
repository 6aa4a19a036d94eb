/*
 * Binds the header holder's two fields to views found by id in the given source, and reset clears
 * them again. inject must run before bindHeader reads the fields, and each required lookup fails
 * with the quoted field name when its view is missing from the layout.
 */
package im.xingzhe.activity.clubHonor.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubHonorHistoryAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ClubHonorHistoryAdapter.HeaderViewHolder target, Object source) {
    target.clubHonorHistoryGroupTitle = (TextView) finder.findRequiredView(source, R.id.clubHonorHistoryGroupTitle, "field 'clubHonorHistoryGroupTitle'");
    target.clubHonorHistoryGroup = (LinearLayout) finder.findRequiredView(source, R.id.clubHonorHistoryGroup, "field 'clubHonorHistoryGroup'");
  }

  public static void reset(ClubHonorHistoryAdapter.HeaderViewHolder target) {
    target.clubHonorHistoryGroupTitle = null;
    target.clubHonorHistoryGroup = null;
  }
}
