/*
 * Binds the info page holder to its layout. inject stores thirteen views in the holder's fields
 * and attaches click listeners that forward to the holder's handlers, and reset nulls those
 * fields. Five views get listeners. Three of them are also stored as fields, while the
 * total-distance and ranking rows are looked up only for their clicks. Each listener is a
 * DebouncingOnClickListener, which drops a repeat click that arrives before the previous one has
 * been processed.
 */
package im.xingzhe.mvp.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.lib.widget.ArcProgressBar;
import im.xingzhe.view.FontTextView;

public class MineInfoPagerAdapter$MineInfoHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MineInfoPagerAdapter.MineInfoHolder target, Object source) {
    target.userDataLayout = ((LinearLayout) finder.findRequiredView(source, R.id.userDataLayout, "field 'userDataLayout'"));
    target.tvMonth = ((TextView) finder.findRequiredView(source, R.id.tvMonth, "field 'tvMonth'"));
    target.sportTypeIcon = ((ImageView) finder.findRequiredView(source, R.id.iv_mine_sport_type, "field 'sportTypeIcon'"));
    // One lookup serves both the sportTypeBtn field and the onSportTypeClick listener, and the
    // description names both so an error reports which binding needed the view.
    View view = finder.findRequiredView(source, R.id.tv_mine_sport_type, "field 'sportTypeBtn' and method 'onSportTypeClick'");
    target.sportTypeBtn = ((TextView) view);
    // target is final so each listener calls back into the same holder instance that was injected.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSportTypeClick();
      }
    });
    target.heatValue = ((TextView) finder.findRequiredView(source, R.id.heatValue, "field 'heatValue'"));
    View view2 = finder.findRequiredView(source, R.id.ivMedal, "field 'ivMedal' and method 'onMedalClick'");
    target.ivMedal = ((ImageView) view2);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedalClick();
      }
    });
    target.totalDistanceView = ((FontTextView) finder.findRequiredView(source, R.id.totalDistanceView, "field 'totalDistanceView'"));
    target.rankingTitleView = ((TextView) finder.findRequiredView(source, R.id.rankingTitleView, "field 'rankingTitleView'"));
    target.rankingView = ((TextView) finder.findRequiredView(source, R.id.rankingView, "field 'rankingView'"));
    target.monthValidDurationView = ((TextView) finder.findRequiredView(source, R.id.monthValidDurationView, "field 'monthValidDurationView'"));
    target.progressBar = ((ArcProgressBar) finder.findRequiredView(source, R.id.mine_hot_progress, "field 'progressBar'"));
    target.medalTagTv = ((TextView) finder.findRequiredView(source, R.id.mine_medal_tag, "field 'medalTagTv'"));
    // The help icon forwards its clicks to hotValueExplain and is also kept in the hotHelpTv
    // field.
    View view3 = finder.findRequiredView(source, R.id.ivLevelHelp, "field 'hotHelpTv' and method 'hotValueExplain'");
    target.hotHelpTv = ((ImageView) view3);
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hotValueExplain();
      }
    });
    // These two row layouts serve only as click targets, so they are not kept in fields and reset
    // has nothing to clear for them.
    View view4 = finder.findRequiredView(source, R.id.llTotalDistanceLayout, "method 'onTotalDistanceClick'");
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTotalDistanceClick();
      }
    });
    View view5 = finder.findRequiredView(source, R.id.llRankingLayout, "method 'onRankingClick'");
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRankingClick();
      }
    });
  }

  /**
   * Nulls every field set by inject so the holder stops referencing the views; the click listeners
   * stay attached to the views.
   */
  public static void reset(MineInfoPagerAdapter.MineInfoHolder target) {
    target.userDataLayout = null;
    target.tvMonth = null;
    target.sportTypeIcon = null;
    target.sportTypeBtn = null;
    target.heatValue = null;
    target.ivMedal = null;
    target.totalDistanceView = null;
    target.rankingTitleView = null;
    target.rankingView = null;
    target.monthValidDurationView = null;
    target.progressBar = null;
    target.medalTagTv = null;
    target.hotHelpTv = null;
  }
}
