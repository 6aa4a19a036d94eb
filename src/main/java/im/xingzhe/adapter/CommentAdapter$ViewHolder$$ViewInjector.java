/*
 * Connects the sixteen views of a comment row to CommentAdapter.ViewHolder and detaches them
 * again. inject resolves each id in source through the ButterKnife finder and casts it to the
 * field type; userProfileView is kept as a plain View. Two field names differ from their ids:
 * replyView comes from lushu_comment_reply and medalContainer from medal_container_layout. reset
 * sets all sixteen fields back to null.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class CommentAdapter$ViewHolder$$ViewInjector {
  /**
   * ButterKnife.inject in the holder's constructor leads here. That constructor then copies
   * listphoto1 to listphoto9 into its photoViews array, so all nine must be set first. A missing
   * id makes findRequiredView throw with the field name in the message.
   */
  public static void inject(ButterKnife.Finder finder, final CommentAdapter.ViewHolder target, Object source) {
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.replyView = (ImageView) finder.findRequiredView(source, R.id.lushu_comment_reply, "field 'replyView'");
    target.createTimeView = (TextView) finder.findRequiredView(source, R.id.createTimeView, "field 'createTimeView'");
    target.contentView = (TextView) finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.userProfileView = finder.findRequiredView(source, R.id.userProfileView, "field 'userProfileView'");
    target.photoView = (UserAvatarView) finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.listphoto1 = (ImageView) finder.findRequiredView(source, R.id.listphoto1, "field 'listphoto1'");
    target.listphoto2 = (ImageView) finder.findRequiredView(source, R.id.listphoto2, "field 'listphoto2'");
    target.listphoto3 = (ImageView) finder.findRequiredView(source, R.id.listphoto3, "field 'listphoto3'");
    target.listphoto4 = (ImageView) finder.findRequiredView(source, R.id.listphoto4, "field 'listphoto4'");
    target.listphoto5 = (ImageView) finder.findRequiredView(source, R.id.listphoto5, "field 'listphoto5'");
    target.listphoto6 = (ImageView) finder.findRequiredView(source, R.id.listphoto6, "field 'listphoto6'");
    target.listphoto7 = (ImageView) finder.findRequiredView(source, R.id.listphoto7, "field 'listphoto7'");
    target.listphoto8 = (ImageView) finder.findRequiredView(source, R.id.listphoto8, "field 'listphoto8'");
    target.listphoto9 = (ImageView) finder.findRequiredView(source, R.id.listphoto9, "field 'listphoto9'");
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
  }

  /**
   * The holder's photoViews array still refers to the nine image views after this, since only the
   * named fields are cleared.
   */
  public static void reset(CommentAdapter.ViewHolder target) {
    target.nameView = null;
    target.replyView = null;
    target.createTimeView = null;
    target.contentView = null;
    target.userProfileView = null;
    target.photoView = null;
    target.listphoto1 = null;
    target.listphoto2 = null;
    target.listphoto3 = null;
    target.listphoto4 = null;
    target.listphoto5 = null;
    target.listphoto6 = null;
    target.listphoto7 = null;
    target.listphoto8 = null;
    target.listphoto9 = null;
    target.medalContainer = null;
  }
}
