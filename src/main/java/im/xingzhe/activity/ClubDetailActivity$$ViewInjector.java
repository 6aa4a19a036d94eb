/*
 * Binds the views of the club detail layout to ClubDetailActivity's fields and connects four click
 * targets to its handler methods. inject looks up each id in source through the finder, casts the
 * view to the field's type and stores it on target. reset later nulls those same 21 fields. inject
 * must run after the layout is in place: every lookup is required, and the quoted description
 * names the field or method in the error ButterKnife raises when an id is missing.
 */
package im.xingzhe.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.view.TagLayout;
import im.xingzhe.view.UserAvatarView;

public class ClubDetailActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners can still call back into the activity after inject
   * returns. Each lookup is independent, so the order of the steps does not change the result.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.ClubDetailActivity target, Object source) {
    // 头衔
    target.medalsContainer = (ViewGroup) finder.findRequiredView(source, R.id.ct_title_with_medal, "field 'medalsContainer'");
    target.clubTitleView = (TextView) finder.findRequiredView(source, R.id.clubTitleView, "field 'clubTitleView'");
    target.tagLayout = (TagLayout) finder.findRequiredView(source, R.id.tag_view, "field 'tagLayout'");
    target.idView = (TextView) finder.findRequiredView(source, R.id.clubId, "field 'idView'");
    target.cityView = (TextView) finder.findRequiredView(source, R.id.clubCity, "field 'cityView'");

    View clubAvatar;
    // The avatar is both stored and clickable, so one lookup serves the field and the listener. A
    // DebouncingOnClickListener filters out rapid repeat taps before onPhotoViewClick is called.
    clubAvatar = finder.findRequiredView(source, R.id.clubAvatar, "field 'clubAvatar' and method 'onPhotoViewClick'");
    target.clubAvatar = (ImageView) clubAvatar;
    clubAvatar.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPhotoViewClick();
        }
      });

    target.mIvAuthFrame = (ImageView) finder.findRequiredView(source, R.id.iv_auth_frame, "field 'mIvAuthFrame'");

    target.totalDitanceView = (TextView) finder.findRequiredView(source, R.id.totalDitanceView, "field 'totalDitanceView'");
    target.yearHots = (TextView) finder.findRequiredView(source, R.id.club_detail_year_hots, "field 'yearHots'");
    target.monthHots = (TextView) finder.findRequiredView(source, R.id.club_detail_month_hots, "field 'monthHots'");

    target.captianNameView = (TextView) finder.findRequiredView(source, R.id.captianNameView, "field 'captianNameView'");
    View captionUserAvatar;
    // The captain avatar follows the same pattern as the club avatar: it is stored as a
    // UserAvatarView and its taps are forwarded to captainClick.
    captionUserAvatar = finder.findRequiredView(source, R.id.captionUserAvatar, "field 'captionUserAvatar' and method 'captainClick'");
    target.captionUserAvatar = (UserAvatarView) captionUserAvatar;
    captionUserAvatar.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.captainClick();
        }
      });

    target.memberCountView = (TextView) finder.findRequiredView(source, R.id.memberCountView, "field 'memberCountView'");
    target.memberContainer = (LinearLayout) finder.findRequiredView(source, R.id.memberContainer, "field 'memberContainer'");
    target.descriptionView = (TextView) finder.findRequiredView(source, R.id.descriptionView, "field 'descriptionView'");
    target.captianContainer = (LinearLayout) finder.findRequiredView(source, R.id.captianContainer, "field 'captianContainer'");

    View joinBtn;
    // Taps on the join button reach joinClick, which does nothing until the activity holds a club.
    joinBtn = finder.findRequiredView(source, R.id.joinBtn, "field 'joinBtn' and method 'joinClick'");
    target.joinBtn = (Button) joinBtn;
    joinBtn.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.joinClick();
        }
      });

    target.clubCupView = (TextView) finder.findRequiredView(source, R.id.clubCupView, "field 'clubCupView'");
    target.clubCityRank = (TextView) finder.findRequiredView(source, R.id.clubCityRank, "field 'clubCityRank'");
    target.clubCityName = (TextView) finder.findRequiredView(source, R.id.clubCityName, "field 'clubCityName'");

    target.peopleHots = (TextView) finder.findRequiredView(source, R.id.club_detail_people_hots, "field 'peopleHots'");
    View view;
    // memberView is looked up only for its click handler and is never stored on target, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.memberView, "method 'memberClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.memberClick();
        }
      });
  }

  /**
   * Clears the same fields inject set, so the activity no longer holds its views. The click
   * listeners attached in inject stay on the views.
   */
  public static void reset(im.xingzhe.activity.ClubDetailActivity target) {
    target.medalsContainer = null;
    target.clubTitleView = null;
    target.tagLayout = null;
    target.idView = null;
    target.cityView = null;
    target.clubAvatar = null;
    target.mIvAuthFrame = null;
    target.totalDitanceView = null;
    target.yearHots = null;
    target.monthHots = null;
    target.captianNameView = null;
    target.captionUserAvatar = null;
    target.memberCountView = null;
    target.memberContainer = null;
    target.descriptionView = null;
    target.captianContainer = null;
    target.joinBtn = null;
    target.clubCupView = null;
    target.clubCityRank = null;
    target.clubCityName = null;
    target.peopleHots = null;
  }
}
