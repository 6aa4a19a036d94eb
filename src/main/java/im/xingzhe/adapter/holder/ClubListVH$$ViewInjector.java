/*
 * Connects a ClubListVH's eight views to a club list row layout and clears them again. Seven of
 * the lookups are cast to ImageView or TextView, and the medal container is cast to ViewGroup so
 * child views can be added to it. The field name passed with each id lets a failed lookup name the
 * field.
 */
package im.xingzhe.adapter.holder;

import butterknife.ButterKnife;

public class ClubListVH$$ViewInjector {
  /**
   * Every id is required, so a row layout must hold all eight views, the auth frame and the cups
   * text included.
   */
  public static void inject(ButterKnife.Finder finder, im.xingzhe.adapter.holder.ClubListVH target, Object source) {
    target.avatarView = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.iv_club_avatar, "field 'avatarView'");
    target.mIvAuthFrame = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.iv_auth_frame, "field 'mIvAuthFrame'");
    target.nameView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_name, "field 'nameView'");
    target.hotsView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_club_hots, "field 'hotsView'");
    target.memberCountView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_member_count, "field 'memberCountView'");
    target.cityView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_city, "field 'cityView'");
    target.cups = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.tv_cups, "field 'cups'");
    // The container is typed only as ViewGroup, so any layout class works there as long as the id
    // matches.
    target.medals = (android.view.ViewGroup) finder.findRequiredView(source, im.xingzhe.R.id.club_medal_container, "field 'medals'");
  }

  /**
   * Nulls each field; the holder must not be bound again until inject runs once more.
   */
  public static void reset(im.xingzhe.adapter.holder.ClubListVH target) {
    target.avatarView = null;
    target.mIvAuthFrame = null;
    target.nameView = null;
    target.hotsView = null;
    target.memberCountView = null;
    target.cityView = null;
    target.cups = null;
    target.medals = null;
  }
}
