/*
 * Binds the nine views of a route comment row (author name, reply button, time, content, avatar,
 * three photo slots and the medal container) to LushuInfoAdapter.ViewHolder fields by resource id,
 * and can set them all back to null.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class LushuInfoAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, LushuInfoAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    // Fields and ids do not always share a name: the reply button id fills replyView, and the
    // medal container layout id fills medalContainer.
    view = finder.findRequiredView(source, R.id.lushu_comment_reply, "field 'replyView'");
    target.replyView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.createTimeView, "field 'createTimeView'");
    target.createTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    // The avatar is cast to the app's UserAvatarView, so the layout must use that view type for
    // photoView.
    target.photoView = (UserAvatarView) view;
    view = finder.findRequiredView(source, R.id.listphoto1, "field 'listphoto1'");
    target.listphoto1 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.listphoto2, "field 'listphoto2'");
    target.listphoto2 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.listphoto3, "field 'listphoto3'");
    target.listphoto3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.medalContainer = (LinearLayout) view;
  }

  /**
   * Clears every field that inject sets, but not the holder's itemView.
   */
  public static void reset(LushuInfoAdapter.ViewHolder target) {
    target.nameView = null;
    target.replyView = null;
    target.createTimeView = null;
    target.contentView = null;
    target.photoView = null;
    target.listphoto1 = null;
    target.listphoto2 = null;
    target.listphoto3 = null;
    target.medalContainer = null;
  }
}
