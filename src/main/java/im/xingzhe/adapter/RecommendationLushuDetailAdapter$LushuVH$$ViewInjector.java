/*
 * Binds the twelve views of a route list row into a RecommendationLushuDetailAdapter.LushuVH and
 * clears them again. inject looks up each view by id through ButterKnife's Finder and casts it to
 * the field's type. reset sets the same fields to null so the holder no longer references the
 * views.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class RecommendationLushuDetailAdapter$LushuVH$$ViewInjector {
  /**
   * findRequiredView throws when an id is absent from source and names the quoted field in its
   * message, so the row layout must contain all twelve ids. dataContainer is kept as a plain View,
   * so it needs no cast.
   */
  public static void inject(ButterKnife.Finder finder, final RecommendationLushuDetailAdapter.LushuVH target, Object source) {
    target.dataContainer = finder.findRequiredView(source, R.id.dataContainer, "field 'dataContainer'");
    target.ivStaticMap = (ImageView) finder.findRequiredView(source, R.id.ivStaticMap, "field 'ivStaticMap'");
    target.ivSportType = (ImageView) finder.findRequiredView(source, R.id.ivSportType, "field 'ivSportType'");
    target.userAvatar = (UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatar'");
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvDistance = (TextView) finder.findRequiredView(source, R.id.tvDistance, "field 'tvDistance'");
    target.tvComment = (TextView) finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
    target.tvDownload = (TextView) finder.findRequiredView(source, R.id.tvDownload, "field 'tvDownload'");
    target.ivTypeIcons = (ImageView) finder.findRequiredView(source, R.id.ivTypeIcons, "field 'ivTypeIcons'");
    target.tvLushuId = (TextView) finder.findRequiredView(source, R.id.tvLushuId, "field 'tvLushuId'");
    // The two icon fields are filled from the ids iv_comment and iv_download, whose names differ
    // from the field names.
    target.commentIconView = (ImageView) finder.findRequiredView(source, R.id.iv_comment, "field 'commentIconView'");
    target.downloadIconView = (ImageView) finder.findRequiredView(source, R.id.iv_download, "field 'downloadIconView'");
  }

  public static void reset(RecommendationLushuDetailAdapter.LushuVH target) {
    target.dataContainer = null;
    target.ivStaticMap = null;
    target.ivSportType = null;
    target.userAvatar = null;
    target.tvTitle = null;
    target.tvDistance = null;
    target.tvComment = null;
    target.tvDownload = null;
    target.ivTypeIcons = null;
    target.tvLushuId = null;
    target.commentIconView = null;
    target.downloadIconView = null;
  }
}
