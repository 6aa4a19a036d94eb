/*
 * Binds the thirteen row views of a route list item onto a LushuNormalAdapter.ViewHolder by
 * resource id, and clears them again. inject runs when the holder is built through
 * ButterKnife.inject. reset drops every reference so the holder no longer holds the row's views.
 */
package im.xingzhe.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class LushuNormalAdapter$ViewHolder$$ViewInjector {
  /**
   * Looks up each view in source through the finder and casts it to the field's type. The string
   * names the field in the error raised when a required view is absent. The avatar field is filled
   * from R.id.userAvatar, whose id differs from the field name.
   */
  public static void inject(ButterKnife.Finder finder, final LushuNormalAdapter.ViewHolder target, Object source) {
    target.ivStaticMap = (ImageView) finder.findRequiredView(source, R.id.ivStaticMap, "field 'ivStaticMap'");
    target.ivSportType = (ImageView) finder.findRequiredView(source, R.id.ivSportType, "field 'ivSportType'");
    target.cbCheck = (CheckBox) finder.findRequiredView(source, R.id.cbCheck, "field 'cbCheck'");
    target.userAvatarView = (UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'userAvatarView'");
    target.tvTitle = (TextView) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvDistance = (TextView) finder.findRequiredView(source, R.id.tvDistance, "field 'tvDistance'");
    target.tvComment = (TextView) finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
    target.tvDownload = (TextView) finder.findRequiredView(source, R.id.tvDownload, "field 'tvDownload'");
    target.ivTypeIcons = (ImageView) finder.findRequiredView(source, R.id.ivTypeIcons, "field 'ivTypeIcons'");
    target.tvLushuId = (TextView) finder.findRequiredView(source, R.id.tvLushuId, "field 'tvLushuId'");
    target.tvUpload = (TextView) finder.findRequiredView(source, R.id.tvUpload, "field 'tvUpload'");
    target.tvUpdate = (TextView) finder.findRequiredView(source, R.id.tvUpdate, "field 'tvUpdate'");
    target.ivDelete = (ImageView) finder.findRequiredView(source, R.id.ivDelete, "field 'ivDelete'");
  }

  /**
   * Nulls the same thirteen fields that inject sets, in the same order.
   */
  public static void reset(LushuNormalAdapter.ViewHolder target) {
    target.ivStaticMap = null;
    target.ivSportType = null;
    target.cbCheck = null;
    target.userAvatarView = null;
    target.tvTitle = null;
    target.tvDistance = null;
    target.tvComment = null;
    target.tvDownload = null;
    target.ivTypeIcons = null;
    target.tvLushuId = null;
    target.tvUpload = null;
    target.tvUpdate = null;
    target.ivDelete = null;
  }
}
