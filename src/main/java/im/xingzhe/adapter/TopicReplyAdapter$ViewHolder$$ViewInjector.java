/*
 * Binds TopicReplyAdapter.ViewHolder's three text fields from their views by id through the
 * ButterKnife finder, and reset nulls the same three fields; a missing id makes inject fail with
 * the quoted field description.
 */
package im.xingzhe.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class TopicReplyAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TopicReplyAdapter.ViewHolder target, Object source) {
    target.replyFrom = (TextView) finder.findRequiredView(source, R.id.topic_reply_from, "field 'replyFrom'");
    target.postTitle = (TextView) finder.findRequiredView(source, R.id.topic_reply_post_title, "field 'postTitle'");
    target.postContent = (TextView) finder.findRequiredView(source, R.id.topic_reply_post_content, "field 'postContent'");
  }

  public static void reset(TopicReplyAdapter.ViewHolder target) {
    target.replyFrom = null;
    target.postTitle = null;
    target.postContent = null;
  }
}
