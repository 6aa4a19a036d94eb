/*
 * Binds the view fields of the monthly club news holder to views in its item layout, and clears
 * them again. inject first hands the holder to the base holder's injector so the inherited fields
 * are filled. It then looks up each id, casts the view to the field's declared type and assigns
 * it. reset mirrors this: it runs the base reset, then nulls each field that inject set.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubNewsMonthly$$ViewInjector {
  /**
   * source is the object the finder searches for views. Each findRequiredView call throws if its
   * id is absent, and the quoted text names the field in that error. A layout that lacks any of
   * these ids therefore stops binding at that lookup.
   */
  public static void inject(ButterKnife.Finder finder, final ClubNewsMonthly target, Object source) {
    // Runs before the monthly lookups so the fields the base class shares are bound first.
    BaseClubNews$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.ct_club_panel, "field 'panels'");
    // The cast throws ClassCastException if the layout puts another widget type under this id. The
    // ImageView fields below need real ImageView instances in the same way.
    target.panels = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_content, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_hots, "field 'hostsTextView'");
    target.hostsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_mils, "field 'milesTextView'");
    target.milesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_ranking_city, "field 'cityRankingTextView'");
    target.cityRankingTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_ranking_nationwide, "field 'nationwideRankingTextView'");
    target.nationwideRankingTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ct_users_hot_list, "field 'usersView'");
    target.usersView = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.club_news_challenge_title_left, "field 'challengePanelTitle'");
    target.challengePanelTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.club_news_challenge_title_right, "field 'challengePanelSubtitle'");
    target.challengePanelSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_club_news_golden_madel, "field 'goldenMedalView'");
    target.goldenMedalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_golden_medal_text, "field 'goldenMedalTextView'");
    target.goldenMedalTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_club_news_silver_madel, "field 'silverMedalView'");
    target.silverMedalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_silver_medal_text, "field 'silverMedalTextView'");
    target.silverMedalTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_club_news_bronze_madel, "field 'bronzeMedalView'");
    target.bronzeMedalView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_bronze_medal_text, "field 'bronzeMedalTextView'");
    target.bronzeMedalTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.ct_cups_info, "field 'cupsInfo'");
    target.cupsInfo = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.tv_club_news_total_cups_monthly, "field 'totalCups'");
    target.totalCups = (TextView) view;
    view = finder.findRequiredView(source, R.id.ct_club_news_cup_records, "field 'cupRecords'");
    target.cupRecords = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.ct_club_medals_root, "field 'honorMedalRoot'");
    target.honorMedalRoot = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.ct_honor_medals, "field 'honorMedalContainer'");
    target.honorMedalContainer = (ViewGroup) view;
  }

  /**
   * Drops the holder's references to every view that inject assigned. The base reset runs first,
   * the same order inject uses.
   */
  public static void reset(ClubNewsMonthly target) {
    // Mirrors the base call at the start of inject, so the inherited fields are released as well.
    BaseClubNews$$ViewInjector.reset(target);

    target.panels = null;
    target.title = null;
    target.hostsTextView = null;
    target.milesTextView = null;
    target.cityRankingTextView = null;
    target.nationwideRankingTextView = null;
    target.usersView = null;
    target.challengePanelTitle = null;
    target.challengePanelSubtitle = null;
    target.goldenMedalView = null;
    target.goldenMedalTextView = null;
    target.silverMedalView = null;
    target.silverMedalTextView = null;
    target.bronzeMedalView = null;
    target.bronzeMedalTextView = null;
    target.cupsInfo = null;
    target.totalCups = null;
    target.cupRecords = null;
    target.honorMedalRoot = null;
    target.honorMedalContainer = null;
  }
}
