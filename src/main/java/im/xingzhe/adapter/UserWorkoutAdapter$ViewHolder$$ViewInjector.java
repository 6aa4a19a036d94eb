/*
 * Binds the workout row holder's fields to views in the row layout by resource id through the
 * ButterKnife finder. reset nulls the same fields. The holder's constructor calls
 * ButterKnife.inject, which reaches inject here before UserWorkoutAdapter.getView reads any field.
 * Every lookup is required, so a layout that lacks one of these ids fails during binding with the
 * given field description.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class UserWorkoutAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserWorkoutAdapter.ViewHolder target, Object source) {
    // dataContainer stays a plain View with no cast, so any view type at that id works.
    target.dataContainer = finder.findRequiredView(source, R.id.dataContainer, "field 'dataContainer'");
    target.ivStaticMap = (ImageView) finder.findRequiredView(source, R.id.ivStaticMap, "field 'ivStaticMap'");
    target.ivSportType = (ImageView) finder.findRequiredView(source, R.id.ivSportType, "field 'ivSportType'");
    // Several field names differ from their ids: userAvatarView comes from userAvatar, mIvMergePro
    // from iv_merge_pro and mLlCredits from llCredits.
    target.userAvatarView = (UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView'");
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvDistance = (TextView) finder.findRequiredView(source, R.id.tvDistance, "field 'tvDistance'");
    target.tvCredits = (TextView) finder.findRequiredView(source, R.id.tvCredits, "field 'tvCredits'");
    target.tvComment = (TextView) finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
    target.tvLike = (TextView) finder.findRequiredView(source, R.id.tvLike, "field 'tvLike'");
    target.ivTypeIcons = (ImageView) finder.findRequiredView(source, R.id.ivTypeIcons, "field 'ivTypeIcons'");
    target.llValid = (LinearLayout) finder.findRequiredView(source, R.id.llValid, "field 'llValid'");
    target.mIvMergePro = (ImageView) finder.findRequiredView(source, R.id.iv_merge_pro, "field 'mIvMergePro'");
    target.mLlCredits = (LinearLayout) finder.findRequiredView(source, R.id.llCredits, "field 'mLlCredits'");
  }

  /**
   * Nulls every field set by inject so the holder no longer points at the row's views.
   */
  public static void reset(UserWorkoutAdapter.ViewHolder target) {
    target.dataContainer = null;
    target.ivStaticMap = null;
    target.ivSportType = null;
    target.userAvatarView = null;
    target.tvTitle = null;
    target.tvDistance = null;
    target.tvCredits = null;
    target.tvComment = null;
    target.tvLike = null;
    target.ivTypeIcons = null;
    target.llValid = null;
    target.mIvMergePro = null;
    target.mLlCredits = null;
  }
}
