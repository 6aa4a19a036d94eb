/*
 * Binds the six view fields of a FriendListAdapter row holder to an inflated row and clears them
 * again. inject casts each required lookup to the field's type, and reset nulls the same fields.
 */
package im.xingzhe.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class FriendListAdapter$ViewHolder$$ViewInjector {
  /**
   * A missing id fails with the quoted field name in the error. The follow button is bound as a
   * TextView.
   */
  public static void inject(ButterKnife.Finder finder, final FriendListAdapter.ViewHolder target, Object source) {
    target.avatarView = (UserAvatarView) finder.findRequiredView(source, R.id.user_avatar, "field 'avatarView'");
    target.userName = (TextView) finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.cityText = (TextView) finder.findRequiredView(source, R.id.city_text, "field 'cityText'");
    target.mainTeam = (TextView) finder.findRequiredView(source, R.id.main_team_text, "field 'mainTeam'");
    target.followBtn = (TextView) finder.findRequiredView(source, R.id.friend_follow_btn, "field 'followBtn'");
  }

  public static void reset(FriendListAdapter.ViewHolder target) {
    target.avatarView = null;
    target.userName = null;
    target.medalContainer = null;
    target.cityText = null;
    target.mainTeam = null;
    target.followBtn = null;
  }
}
