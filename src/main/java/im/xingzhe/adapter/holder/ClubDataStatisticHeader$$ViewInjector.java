/*
 * Fills the six statistic text fields of a ClubDataStatisticHeader from a layout, and clears them
 * again. Each view is looked up by its resource id in the given source and cast to TextView. The
 * field name string is passed along so the lookup can name the field in its error if the layout
 * lacks that id. reset should run only after the holder's views are no longer used, since it
 * leaves every field null.
 */
package im.xingzhe.adapter.holder;

import butterknife.ButterKnife;

public class ClubDataStatisticHeader$$ViewInjector {
  /**
   * Each lookup must find its view; a layout that lacks any one of these ids stops the injection
   * there instead of leaving a field null.
   */
  public static void inject(ButterKnife.Finder finder, im.xingzhe.adapter.holder.ClubDataStatisticHeader target, Object source) {
    target.activePeoples = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_active_peoples_today, "field 'activePeoples'");
    target.hotsTaday = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_hots_today, "field 'hotsTaday'");
    target.localRank = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_local_rank, "field 'localRank'");
    target.contributionerNumToday = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_contributioner_today, "field 'contributionerNumToday'");
    target.hotsInThisMonth = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_hots_in_this_month, "field 'hotsInThisMonth'");
    target.nationwideRank = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_data_statistic_nationwide_rank, "field 'nationwideRank'");
  }

  /**
   * Drops every view reference so the holder no longer points at the old layout.
   */
  public static void reset(im.xingzhe.adapter.holder.ClubDataStatisticHeader target) {
    target.activePeoples = null;
    target.hotsTaday = null;
    target.localRank = null;
    target.contributionerNumToday = null;
    target.hotsInThisMonth = null;
    target.nationwideRank = null;
  }
}
