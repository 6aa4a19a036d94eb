/*
 * Binds nine view fields of ClubSimpleFragment to views looked up by resource id in a source
 * object, and clears them again; inject fills the fields and reset empties them.
 */
package im.xingzhe.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubSimpleFragment$$ViewInjector {
  /**
   * Each lookup uses ButterKnife's findRequiredView, which fails with the quoted field description
   * when source has no view with that id. No assignment reads another, so their order does not
   * matter.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.ClubSimpleFragment target, Object source) {
    target.mToolBar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'mTitleView'");
    target.mClubLogoView = (ImageView) finder.findRequiredView(source, R.id.iv_club_logo, "field 'mClubLogoView'");
    target.mIvLogoFrame = (ImageView) finder.findRequiredView(source, R.id.iv_logo_frame, "field 'mIvLogoFrame'");
    target.mClubTitleView = (TextView) finder.findRequiredView(source, R.id.tv_club_home_name, "field 'mClubTitleView'");
    target.mTotalHotsView = (TextView) finder.findRequiredView(source, R.id.tv_club_total_hots, "field 'mTotalHotsView'");
    target.mMedalView = (ImageView) finder.findRequiredView(source, R.id.iv_medal, "field 'mMedalView'");
    target.mTotalCups = (TextView) finder.findRequiredView(source, R.id.tv_club_total_cup_num, "field 'mTotalCups'");
    target.toClubInfoLayout = (RelativeLayout) finder.findRequiredView(source, R.id.toClubInfoLayout, "field 'toClubInfoLayout'");
  }

  /**
   * Sets every bound field back to null so the fragment stops holding those views; they stay null
   * until inject runs again.
   */
  public static void reset(im.xingzhe.fragment.ClubSimpleFragment target) {
    target.mToolBar = null;
    target.mTitleView = null;
    target.mClubLogoView = null;
    target.mIvLogoFrame = null;
    target.mClubTitleView = null;
    target.mTotalHotsView = null;
    target.mMedalView = null;
    target.mTotalCups = null;
    target.toClubInfoLayout = null;
  }
}
