/*
 * Binds the ranking, heat value, city, member count and name texts, the avatar and partner frame
 * images, and the medal container of a ClubListRankAdapter row holder from the source through the
 * ButterKnife finder. reset sets all eight fields back to null. Every lookup is required.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubListRankAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.ClubListRankAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_club_ranking, "field 'tvClubRanking'");
    target.tvClubRanking = (TextView) view;
    view = finder.findRequiredView(source, R.id.hotValue, "field 'hotValue'");
    target.hotValue = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_city, "field 'tvCity'");
    target.tvCity = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_member_count, "field 'tvMemberCount'");
    target.tvMemberCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_name, "field 'tvClubName'");
    target.tvClubName = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_club_avatar, "field 'ivClubAvatar'");
    target.ivClubAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_auth_frame, "field 'mIvAuthFrame'");
    target.mIvAuthFrame = (ImageView) view;
    // The medal container is cast to ViewGroup, because bind passes it to MedalUtils to hold medal
    // views.
    view = finder.findRequiredView(source, R.id.club_medal_container, "field 'medals'");
    target.medals = (ViewGroup) view;
  }

  /**
   * Clearing the fields lets the holder release its views, including the medal container and
   * whatever views it holds.
   */
  public static void reset(im.xingzhe.adapter.ClubListRankAdapter.ViewHolder target) {
    target.tvClubRanking = null;
    target.hotValue = null;
    target.tvCity = null;
    target.tvMemberCount = null;
    target.tvClubName = null;
    target.ivClubAvatar = null;
    target.mIvAuthFrame = null;
    target.medals = null;
  }
}
