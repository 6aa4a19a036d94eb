/*
 * Binds each widget field of a topic row holder to its view in the row layout, looking each one up
 * by resource id through the ButterKnife finder. reset sets the same fields back to null. The
 * holder's constructor calls ButterKnife.inject, which resolves to inject here, so the fields are
 * set before TopicsAdapter.getView reads them. Every lookup is required. A layout that lacks any
 * of these ids fails during binding and reports the given field description.
 */
package im.xingzhe.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class TopicsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TopicsAdapter.ViewHolder target, Object source) {
    target.nameView = (TextView) finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.updateTimeView = (TextView) finder.findRequiredView(source, R.id.updateTimeView, "field 'updateTimeView'");
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.contentView = (TextView) finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.commentCountView = (TextView) finder.findRequiredView(source, R.id.commentCountView, "field 'commentCountView'");
    target.viewCountView = (TextView) finder.findRequiredView(source, R.id.viewCountView, "field 'viewCountView'");
    // The cast means the view at R.id.photoView must be a UserAvatarView, or binding throws a
    // ClassCastException.
    target.photoView = (UserAvatarView) finder.findRequiredView(source, R.id.photoView, "field 'photoView'");
    target.topicTop = (TextView) finder.findRequiredView(source, R.id.topicTop, "field 'topicTop'");
    target.topicEssence = (TextView) finder.findRequiredView(source, R.id.topicEssence, "field 'topicEssence'");
    target.listphoto1 = (ImageView) finder.findRequiredView(source, R.id.listphoto1, "field 'listphoto1'");
    target.listphoto2 = (ImageView) finder.findRequiredView(source, R.id.listphoto2, "field 'listphoto2'");
    target.listphoto3 = (ImageView) finder.findRequiredView(source, R.id.listphoto3, "field 'listphoto3'");
    target.photoCount = (TextView) finder.findRequiredView(source, R.id.photoCount, "field 'photoCount'");
    // The field name and the layout id differ here: medalContainer is filled from
    // medal_container_layout, and this line is what ties the two together.
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
  }

  /**
   * Clears every reference set by inject, in the same order, so the holder no longer points at the
   * row's views.
   */
  public static void reset(TopicsAdapter.ViewHolder target) {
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
