/*
 * Binds every view field of a ClubNewsHeader holder to its widget in an inflated layout, and
 * clears those fields again. inject looks up each resource id through the ButterKnife Finder on
 * the given source, casts the result to the field's declared type and stores it on the target.
 * reset sets the same fields back to null so the holder no longer references the views. inject
 * must run before any ClubNewsHeader method touches these fields.
 */
package im.xingzhe.adapter.holder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubNewsHeader$$ViewInjector {
  /**
   * Each lookup is required: when an id is absent from source, findRequiredView fails with an
   * exception carrying the quoted field description. A layout missing any of these widgets
   * therefore fails here rather than at first use. A widget of the wrong class fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, ClubNewsHeader target, Object source) {
    target.adminMenu = (ViewGroup) finder.findRequiredView(source, R.id.ct_club_admin_menu, "field 'adminMenu'");
    target.manageMenu = (ViewGroup) finder.findRequiredView(source, R.id.ct_club_manage, "field 'manageMenu'");
    target.notificationMenu = (ViewGroup) finder.findRequiredView(source, R.id.ct_club_notification, "field 'notificationMenu'");
    target.notificationNumView = (TextView) finder.findRequiredView(source, R.id.tv_notification_num, "field 'notificationNumView'");
    target.groupChatMsg = (TextView) finder.findRequiredView(source, R.id.tv_group_chat_red_dot, "field 'groupChatMsg'");
    target.groupChat = (RelativeLayout) finder.findRequiredView(source, R.id.tv_club_group_chat_layout, "field 'groupChat'");
    target.teamMember = (RelativeLayout) finder.findRequiredView(source, R.id.tv_club_team_member, "field 'teamMember'");
    target.locus = (RelativeLayout) finder.findRequiredView(source, R.id.tv_club_locus_layout, "field 'locus'");
    target.event = (RelativeLayout) finder.findRequiredView(source, R.id.tv_club_home_event_layout, "field 'event'");
    target.eventNum = (TextView) finder.findRequiredView(source, R.id.tv_club_home_event_num, "field 'eventNum'");
    target.hotsTarget = (TextView) finder.findRequiredView(source, R.id.tv_club_hots_target, "field 'hotsTarget'");
    target.hotsDesc = (TextView) finder.findRequiredView(source, R.id.tv_club_hots_desc, "field 'hotsDesc'");
    target.hotsProgress = (TextView) finder.findRequiredView(source, R.id.tv_club_hots_progress, "field 'hotsProgress'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.prs_club_hots, "field 'progressBar'");
    target.cupTarget = (ImageView) finder.findRequiredView(source, R.id.iv_club_home_cup_target, "field 'cupTarget'");
    target.cupNum = (TextView) finder.findRequiredView(source, R.id.tv_club_home_cup_target, "field 'cupNum'");
    target.monthCupLayout = (LinearLayout) finder.findRequiredView(source, R.id.ct_club_home_cup_info, "field 'monthCupLayout'");
    // clubRankingContainer and clubRankingArrow are declared as plain View, so their lookups need
    // no cast.
    target.clubRankingContainer = finder.findRequiredView(source, R.id.ct_club_ranking, "field 'clubRankingContainer'");
    target.cityRanking = (TextView) finder.findRequiredView(source, R.id.tv_ranking_in_city, "field 'cityRanking'");
    target.clubRanking = (TextView) finder.findRequiredView(source, R.id.tv_club_ranking_num, "field 'clubRanking'");
    target.clubRankingArrow = finder.findRequiredView(source, R.id.iv_ranking_in_city_arrow, "field 'clubRankingArrow'");
    target.activeNum = (TextView) finder.findRequiredView(source, R.id.tv_club_home_active_num, "field 'activeNum'");
    target.mIvBanner = (ImageView) finder.findRequiredView(source, R.id.iv_banner, "field 'mIvBanner'");
  }

  /**
   * Clears all 23 fields that inject sets, so any field added to inject also needs clearing here.
   */
  public static void reset(ClubNewsHeader target) {
    target.adminMenu = null;
    target.manageMenu = null;
    target.notificationMenu = null;
    target.notificationNumView = null;
    target.groupChatMsg = null;
    target.groupChat = null;
    target.teamMember = null;
    target.locus = null;
    target.event = null;
    target.eventNum = null;
    target.hotsTarget = null;
    target.hotsDesc = null;
    target.hotsProgress = null;
    target.progressBar = null;
    target.cupTarget = null;
    target.cupNum = null;
    target.monthCupLayout = null;
    target.clubRankingContainer = null;
    target.cityRanking = null;
    target.clubRanking = null;
    target.clubRankingArrow = null;
    target.activeNum = null;
    target.mIvBanner = null;
  }
}
