/*
 * Connects the fifteen views of a ClubMember row to a layout and clears them again. Most lookups
 * are cast to TextView or ImageView, the avatar to UserAvatarView and the medal area to
 * LinearLayout. The titles lookup is left as a plain View, so any kind of view can carry that id.
 * Each lookup passes the field name so a failed lookup can report which field was missing.
 */
package im.xingzhe.adapter.holder;

import butterknife.ButterKnife;

public class ClubMember$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, im.xingzhe.adapter.holder.ClubMember target, Object source) {
    // No cast here, matching the field's plain View type.
    target.titles = finder.findRequiredView(source, im.xingzhe.R.id.ct_titles, "field 'titles'");
    target.titleLeft = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_title_left, "field 'titleLeft'");
    target.titleRight = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_title_right, "field 'titleRight'");
    target.rankInClub = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_rank, "field 'rankInClub'");
    // The cast assumes the iv_avatar view in the layout is a UserAvatarView; any other class there
    // fails at this cast.
    target.userAvatar = (im.xingzhe.view.UserAvatarView) finder.findRequiredView(source, im.xingzhe.R.id.iv_avatar, "field 'userAvatar'");
    target.userName = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_user_name, "field 'userName'");
    // The medal container must be a LinearLayout, because the holder passes it on as that type
    // when binding medals.
    target.medalContainerLayout = (android.widget.LinearLayout) finder.findRequiredView(source, im.xingzhe.R.id.medal_container_layout, "field 'medalContainerLayout'");
    target.userMedal1 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.addMedalShowOne, "field 'userMedal1'");
    target.userMedal2 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.addMedalShowTwo, "field 'userMedal2'");
    target.userMedal3 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.addMedalShowThree, "field 'userMedal3'");
    target.userLoc = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_user_loc, "field 'userLoc'");
    target.userRanking = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_user_ranking, "field 'userRanking'");
    target.userActiveTime = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_user_active_time, "field 'userActiveTime'");
    target.hotsOrMiles = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_member_hots_or_miles, "field 'hotsOrMiles'");
    target.removeView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_remove, "field 'removeView'");
  }

  /**
   * After this the holder holds no views at all, so every bind method would fail until inject runs
   * again.
   */
  public static void reset(im.xingzhe.adapter.holder.ClubMember target) {
    target.titles = null;
    target.titleLeft = null;
    target.titleRight = null;
    target.rankInClub = null;
    target.userAvatar = null;
    target.userName = null;
    target.medalContainerLayout = null;
    target.userMedal1 = null;
    target.userMedal2 = null;
    target.userMedal3 = null;
    target.userLoc = null;
    target.userRanking = null;
    target.userActiveTime = null;
    target.hotsOrMiles = null;
    target.removeView = null;
  }
}
