/*
 * Binds the views of a comment row into the fields of WorkoutCommentAdapter.ViewHolder by resource
 * id, and clears them again. inject looks up each id with findRequiredView, passing a field label
 * for its error report, and casts the result to the field's type. reset sets the same seven fields
 * to null, so the holder no longer references the row's views.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class WorkoutCommentAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.WorkoutCommentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.lushu_comment_reply, "field 'replyView'");
    target.replyView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.createTimeView, "field 'createTimeView'");
    target.createTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.userProfileView, "field 'userProfileView'");
    // userProfileView is declared as a plain View, so no cast is needed.
    target.userProfileView = view;
    view = finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.photoView = (UserAvatarView) view;
    view = finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.medalContainer = (LinearLayout) view;
  }

  /**
   * This must clear exactly the fields that inject sets; adding a field to the holder means
   * updating both methods.
   */
  public static void reset(im.xingzhe.adapter.WorkoutCommentAdapter.ViewHolder target) {
    target.nameView = null;
    target.replyView = null;
    target.createTimeView = null;
    target.contentView = null;
    target.userProfileView = null;
    target.photoView = null;
    target.medalContainer = null;
  }
}
