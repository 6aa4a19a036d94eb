/*
 * Binds each view field of ClubShareUtil.ViewHolder to the view with the matching resource id in a
 * source object, and later clears those fields. ButterKnife.inject, called from the ViewHolder
 * constructor, finds this class by its name and calls inject. The Finder abstracts over what the
 * source is, such as a View or an Activity. The field list here must stay in step with the
 * @InjectView fields of the holder.
 */
package im.xingzhe.util;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubShareUtil$ViewHolder$$ViewInjector {
  /**
   * Each of the nineteen lookups uses findRequiredView, which throws when the id is absent from
   * the source and names the quoted field in its message. So a layout missing any one id fails the
   * whole binding. A view of a different class than the field type fails at the cast with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final ClubShareUtil.ViewHolder target, Object source) {
    target.clubAvatar = (ImageView) finder.findRequiredView(source, R.id.clubAvatar, "field 'clubAvatar'");
    target.mIvAuthFrame = (ImageView) finder.findRequiredView(source, R.id.iv_auth_frame, "field 'mIvAuthFrame'");
    target.clubTitleView = (TextView) finder.findRequiredView(source, R.id.clubTitleView, "field 'clubTitleView'");
    target.clubCity = (TextView) finder.findRequiredView(source, R.id.clubCity, "field 'clubCity'");
    target.clubNum = (TextView) finder.findRequiredView(source, R.id.clubNum, "field 'clubNum'");
    target.clubId = (TextView) finder.findRequiredView(source, R.id.clubId, "field 'clubId'");
    target.carPlaceInfo = (LinearLayout) finder.findRequiredView(source, R.id.carPlaceInfo, "field 'carPlaceInfo'");
    target.clubCupView = (TextView) finder.findRequiredView(source, R.id.clubCupView, "field 'clubCupView'");
    target.layoutCup = (LinearLayout) finder.findRequiredView(source, R.id.layoutCup, "field 'layoutCup'");
    target.clubCityName = (TextView) finder.findRequiredView(source, R.id.clubCityName, "field 'clubCityName'");
    target.clubRankNum = (TextView) finder.findRequiredView(source, R.id.clubRankNum, "field 'clubRankNum'");
    target.layoutClubRank = (LinearLayout) finder.findRequiredView(source, R.id.layoutClubRank, "field 'layoutClubRank'");
    target.clubEventCount = (TextView) finder.findRequiredView(source, R.id.clubEventCount, "field 'clubEventCount'");
    target.layoutEventCount = (LinearLayout) finder.findRequiredView(source, R.id.layoutEventCount, "field 'layoutEventCount'");
    target.clubDistanceCount = (TextView) finder.findRequiredView(source, R.id.clubDistanceCount, "field 'clubDistanceCount'");
    target.layoutSportCount = (LinearLayout) finder.findRequiredView(source, R.id.layoutSportCount, "field 'layoutSportCount'");
    target.clubQRCode = (ImageView) finder.findRequiredView(source, R.id.clubQRCode, "field 'clubQRCode'");
    target.clubDesc = (TextView) finder.findRequiredView(source, R.id.clubDesc, "field 'clubDesc'");
    target.clubMedals = (ViewGroup) finder.findRequiredView(source, R.id.club_medal_container, "field 'clubMedals'");
  }

  /**
   * Nulls the same nineteen fields that inject sets, so the holder keeps no references to the
   * views; a field added to inject needs a matching line here.
   */
  public static void reset(ClubShareUtil.ViewHolder target) {
    target.clubAvatar = null;
    target.mIvAuthFrame = null;
    target.clubTitleView = null;
    target.clubCity = null;
    target.clubNum = null;
    target.clubId = null;
    target.carPlaceInfo = null;
    target.clubCupView = null;
    target.layoutCup = null;
    target.clubCityName = null;
    target.clubRankNum = null;
    target.layoutClubRank = null;
    target.clubEventCount = null;
    target.layoutEventCount = null;
    target.clubDistanceCount = null;
    target.layoutSportCount = null;
    target.clubQRCode = null;
    target.clubDesc = null;
    target.clubMedals = null;
  }
}
