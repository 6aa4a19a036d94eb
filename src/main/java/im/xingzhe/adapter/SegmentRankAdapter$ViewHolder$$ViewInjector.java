/*
 * Looks up the seven views of a segment ranking row for SegmentRankAdapter.ViewHolder and sets
 * them back to null in reset. Each lookup goes through ButterKnife's Finder, which throws if the
 * id is not in the source view, and is cast to the field's type.
 */
package im.xingzhe.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class SegmentRankAdapter$ViewHolder$$ViewInjector {
  /**
   * rankBand and rankNum are both bound here even though only one of them is visible per row,
   * because the adapter switches between them by position.
   */
  public static void inject(ButterKnife.Finder finder, final SegmentRankAdapter.ViewHolder target, Object source) {
    target.rankBand = (ImageView) finder.findRequiredView(source, R.id.item_segment_rank_band, "field 'rankBand'");
    target.rankNum = (TextView) finder.findRequiredView(source, R.id.item_segment_rank_num, "field 'rankNum'");
    target.userAvatar = (UserAvatarView) finder.findRequiredView(source, R.id.item_segment_rank_avatar, "field 'userAvatar'");
    target.userName = (TextView) finder.findRequiredView(source, R.id.item_segment_rank_user_name, "field 'userName'");
    target.rankTime = (TextView) finder.findRequiredView(source, R.id.item_segment_rank_time, "field 'rankTime'");
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.compareChoose = (CheckBox) finder.findRequiredView(source, R.id.compareChoose, "field 'compareChoose'");
  }

  public static void reset(SegmentRankAdapter.ViewHolder target) {
    target.rankBand = null;
    target.rankNum = null;
    target.userAvatar = null;
    target.userName = null;
    target.rankTime = null;
    target.medalContainer = null;
    target.compareChoose = null;
  }
}
