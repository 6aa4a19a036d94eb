/*
 * Looks up the seventeen views of a topic header in a source and stores them in a HeaderView's
 * fields: the author's avatar and texts, the title, the content and nine photo slots. reset clears
 * the same seventeen fields. ButterKnife.inject in the HeaderView constructor drives inject with
 * the inflated header view as source.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

public class TopicDetailActivity$HeaderView$$ViewInjector {
  /**
   * Each findRequiredView result is cast to the field's declared type. The quoted field name lets
   * the finder report which field was affected when its id is not found in the source.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.TopicDetailActivity.HeaderView target, Object source) {
    target.photoView = (im.xingzhe.view.UserAvatarView) finder.findRequiredView(source, im.xingzhe.R.id.photoView, "field 'photoView'");
    target.nameView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.nameView, "field 'nameView'");
    target.userPlateNumber = (im.xingzhe.view.FontTextView) finder.findRequiredView(source, im.xingzhe.R.id.user_plate_number, "field 'userPlateNumber'");
    target.medalContainerLayout = (android.widget.LinearLayout) finder.findRequiredView(source, im.xingzhe.R.id.medal_container_layout, "field 'medalContainerLayout'");
    target.createTimeView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.createTimeView, "field 'createTimeView'");
    target.userProfileView = (android.widget.LinearLayout) finder.findRequiredView(source, im.xingzhe.R.id.userProfileView, "field 'userProfileView'");
    target.titleView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.titleView, "field 'titleView'");
    target.contentView = (android.widget.TextView) finder.findRequiredView(source, im.xingzhe.R.id.contentView, "field 'contentView'");
    // The nine photo slots are bound in order. bindHeader in the activity relies on listphoto1
    // through listphoto9 matching photo indexes 0 to 8.
    target.listphoto1 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto1, "field 'listphoto1'");
    target.listphoto2 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto2, "field 'listphoto2'");
    target.listphoto3 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto3, "field 'listphoto3'");
    target.listphoto4 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto4, "field 'listphoto4'");
    target.listphoto5 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto5, "field 'listphoto5'");
    target.listphoto6 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto6, "field 'listphoto6'");
    target.listphoto7 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto7, "field 'listphoto7'");
    target.listphoto8 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto8, "field 'listphoto8'");
    target.listphoto9 = (android.widget.ImageView) finder.findRequiredView(source, im.xingzhe.R.id.listphoto9, "field 'listphoto9'");
  }

  /**
   * Drops every reference that inject set, so the HeaderView stops holding the header's views. The
   * fields must not be used again until inject runs again.
   */
  public static void reset(im.xingzhe.activity.TopicDetailActivity.HeaderView target) {
    target.photoView = null;
    target.nameView = null;
    target.userPlateNumber = null;
    target.medalContainerLayout = null;
    target.createTimeView = null;
    target.userProfileView = null;
    target.titleView = null;
    target.contentView = null;
    target.listphoto1 = null;
    target.listphoto2 = null;
    target.listphoto3 = null;
    target.listphoto4 = null;
    target.listphoto5 = null;
    target.listphoto6 = null;
    target.listphoto7 = null;
    target.listphoto8 = null;
    target.listphoto9 = null;
  }
}
