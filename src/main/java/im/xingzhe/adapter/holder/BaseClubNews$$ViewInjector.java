/*
 * Binds the views of a BaseClubNews holder through ButterKnife. inject looks up each view by its
 * layout id in source, casts it to the field's type and stores it on the target. reset sets every
 * one of those fields back to null. Because every lookup goes through findRequiredView, a layout
 * that lacks any of these ids fails at bind time with a message naming the field.
 */
package im.xingzhe.adapter.holder;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BaseClubNews$$ViewInjector {
  /**
   * The finder resolves ids against source, which here is the holder's itemView. That root must
   * already contain the nested content layout, because ct_content and its children are looked up
   * too.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.holder.BaseClubNews target, Object source) {
    target.avatar = (im.xingzhe.view.UserAvatarView) finder.findRequiredView(source, R.id.iv_avatar, "field 'avatar'");
    target.type = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_club_dy_type, "field 'type'");
    target.title = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_news_user_name, "field 'title'");
    target.commentBtn = (android.widget.ImageButton) finder.findRequiredView(source, R.id.ib_comment, "field 'commentBtn'");
    target.delete = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_delete, "field 'delete'");
    target.bringToTop = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_sticky, "field 'bringToTop'");
    target.commentList = (android.view.ViewGroup) finder.findRequiredView(source, R.id.ct_comment, "field 'commentList'");
    target.contentContainer = (android.view.ViewGroup) finder.findRequiredView(source, R.id.ct_content, "field 'contentContainer'");
    target.timeView = (android.widget.TextView) finder.findRequiredView(source, R.id.news_time, "field 'timeView'");
    target.newsReplies = (android.view.ViewGroup) finder.findRequiredView(source, R.id.ct_news_replies, "field 'newsReplies'");
    // No cast is applied here because the divider field is declared as a plain View.
    target.divider = finder.findRequiredView(source, R.id.divider_liker_and_commenter, "field 'divider'");
    target.likerInfo = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_news_liker, "field 'likerInfo'");
    target.likeBtn = (android.widget.CheckBox) finder.findRequiredView(source, R.id.cb_news_like, "field 'likeBtn'");
    target.topFlag = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_top_flag, "field 'topFlag'");
    target.shreBtn = (android.widget.ImageButton) finder.findRequiredView(source, R.id.ib_share, "field 'shreBtn'");
    target.medalContainer = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
  }

  /**
   * Drops every reference set by inject so the holder no longer points at its views. The field
   * list must stay in step with inject.
   */
  public static void reset(im.xingzhe.adapter.holder.BaseClubNews target) {
    target.avatar = null;
    target.type = null;
    target.title = null;
    target.commentBtn = null;
    target.delete = null;
    target.bringToTop = null;
    target.commentList = null;
    target.contentContainer = null;
    target.timeView = null;
    target.newsReplies = null;
    target.divider = null;
    target.likerInfo = null;
    target.likeBtn = null;
    target.topFlag = null;
    target.shreBtn = null;
    target.medalContainer = null;
  }
}
