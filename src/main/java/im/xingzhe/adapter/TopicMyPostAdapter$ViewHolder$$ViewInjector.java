/*
 * Binds and unbinds the fourteen view fields of TopicMyPostAdapter.ViewHolder. inject finds each
 * field's view by its layout id under source through the ButterKnife finder and casts it to the
 * field's type. reset clears the same fields back to null. Both methods cover the same set of
 * fields, so a field added to the holder needs a line in each.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class TopicMyPostAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails with the quoted description when an id is not found under source, so
   * the row layout must contain every id listed here; a view of the wrong class fails at the cast
   * instead.
   */
  public static void inject(ButterKnife.Finder finder, final TopicMyPostAdapter.ViewHolder target, Object source) {
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.updateTimeView = (TextView) finder.findRequiredView(source, R.id.updateTimeView, "field 'updateTimeView'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.contentView = (TextView) finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.commentCountView = (TextView) finder.findRequiredView(source, R.id.commentCountView, "field 'commentCountView'");
    target.viewCountView = (TextView) finder.findRequiredView(source, R.id.viewCountView, "field 'viewCountView'");
    target.photoView = (UserAvatarView) finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.topicTop = (TextView) finder.findRequiredView(source, R.id.topicTop, "field 'topicTop'");
    target.topicEssence = (TextView) finder.findRequiredView(source, R.id.topicEssence, "field 'topicEssence'");
    target.listphoto1 = (ImageView) finder.findRequiredView(source, R.id.listphoto1, "field 'listphoto1'");
    target.listphoto2 = (ImageView) finder.findRequiredView(source, R.id.listphoto2, "field 'listphoto2'");
    target.listphoto3 = (ImageView) finder.findRequiredView(source, R.id.listphoto3, "field 'listphoto3'");
    target.photoCount = (TextView) finder.findRequiredView(source, R.id.photoCount, "field 'photoCount'");
    // Unlike the other fields, this name differs from its id: medalContainer is bound from
    // medal_container_layout.
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
  }

  /**
   * After reset every field is null, so the holder must not be bound to data again until inject
   * runs once more.
   */
  public static void reset(TopicMyPostAdapter.ViewHolder target) {
    target.nameView = null;
    target.updateTimeView = null;
    target.titleView = null;
    target.contentView = null;
    target.commentCountView = null;
    target.viewCountView = null;
    target.photoView = null;
    target.topicTop = null;
    target.topicEssence = null;
    target.listphoto1 = null;
    target.listphoto2 = null;
    target.listphoto3 = null;
    target.photoCount = null;
    target.medalContainer = null;
  }
}
