/*
 * Binds the eight views of a ClubAdapterV4 row holder from the source through the ButterKnife
 * finder: the avatar, partner frame and arrow, and the name, id, distance, member count and city
 * texts. reset clears them all again. Every lookup is required, so item_club_v4 must contain each
 * id.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubAdapterV4$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.ClubAdapterV4.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_club_avatar, "field 'avatarView'");
    target.avatarView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_club_name, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_distance, "field 'distanceView'");
    target.distanceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_member_count, "field 'memberCountView'");
    target.memberCountView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_id, "field 'numberView'");
    target.numberView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_city, "field 'cityView'");
    target.cityView = (TextView) view;
    // The arrow is stored as a plain View with no cast, so any view type with that id is accepted.
    view = finder.findRequiredView(source, R.id.iv_arrow_right, "field 'arrowView'");
    target.arrowView = view;
    view = finder.findRequiredView(source, R.id.iv_auth_frame, "field 'mIvAuthFrame'");
    target.mIvAuthFrame = (ImageView) view;
  }

  /**
   * After reset the holder keeps no references to its row, and using it again needs a fresh
   * inject.
   */
  public static void reset(im.xingzhe.adapter.ClubAdapterV4.ViewHolder target) {
    target.avatarView = null;
    target.nameView = null;
    target.distanceView = null;
    target.memberCountView = null;
    target.numberView = null;
    target.cityView = null;
    target.arrowView = null;
    target.mIvAuthFrame = null;
  }
}
