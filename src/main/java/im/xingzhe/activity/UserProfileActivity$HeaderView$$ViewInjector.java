/*
 * Fills the seventeen fields of UserProfileActivity.HeaderView from views found by id in a source
 * object, and clears them again. inject looks up each id through the finder, which fails when the
 * view is missing. It then casts the view to the field's type, so a layout that has a different
 * view class under one of these ids fails with a cast error. The header's constructor calls
 * ButterKnife.inject(this, rootView) with its inflated root as the source, and only after that
 * does it register click listeners on these fields.
 */
package im.xingzhe.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

// Generated code from Butter Knife. Do not modify!
public class UserProfileActivity$HeaderView$$ViewInjector {
  /**
   * The third string in each lookup names the field, for use in the failure message when the id is
   * not found.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.UserProfileActivity.HeaderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_profile_layout, "field 'myProfileLayout'");
    target.myProfileLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.my_profile_mask_layout, "field 'myProfileMaskLayout'");
    target.myProfileMaskLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.main_team_text, "field 'mainTeamView'");
    target.mainTeamView = (TextView) view;
    view = finder.findRequiredView(source, R.id.detail_info, "field 'detailInfoView'");
    target.detailInfoView = (TextView) view;
    // fansView, followsView and sendMsgView are assigned as plain View with no cast, so any view
    // class is accepted under those ids.
    view = finder.findRequiredView(source, R.id.user_fans, "field 'fansView'");
    target.fansView = view;
    view = finder.findRequiredView(source, R.id.user_follows, "field 'followsView'");
    target.followsView = view;
    view = finder.findRequiredView(source, R.id.user_fans_num, "field 'fansNumText'");
    target.fansNumText = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_follows_num, "field 'followsNumText'");
    target.followsNumText = (TextView) view;
    view = finder.findRequiredView(source, R.id.send_message, "field 'sendMsgView'");
    target.sendMsgView = view;
    view = finder.findRequiredView(source, R.id.relation_state, "field 'relationStateView'");
    target.relationStateView = (TextView) view;
    view = finder.findRequiredView(source, R.id.totalDistanceView, "field 'totalDistanceView'");
    target.totalDistanceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.totalCreditsView, "field 'totalCreditsView'");
    target.totalCreditsView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rankingView, "field 'rankingView'");
    target.rankingView = (TextView) view;
    view = finder.findRequiredView(source, R.id.rankingTitleView, "field 'rankingTitleView'");
    target.rankingTitleView = (TextView) view;
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView'");
    target.userAvatarView = (UserAvatarView) view;
    view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.medalContainer = (LinearLayout) view;
  }

  /**
   * After this runs every header field is null, so code that reads them, such as the activity's
   * showUser, must not run on a reset header.
   */
  public static void reset(im.xingzhe.activity.UserProfileActivity.HeaderView target) {
    target.myProfileLayout = null;
    target.myProfileMaskLayout = null;
    target.nameView = null;
    target.mainTeamView = null;
    target.detailInfoView = null;
    target.fansView = null;
    target.followsView = null;
    target.fansNumText = null;
    target.followsNumText = null;
    target.sendMsgView = null;
    target.relationStateView = null;
    target.totalDistanceView = null;
    target.totalCreditsView = null;
    target.rankingView = null;
    target.rankingTitleView = null;
    target.userAvatarView = null;
    target.medalContainer = null;
  }
}
