/*
 * Binds the nineteen views of the rank list header into a SegmentHeader: the classify tabs, the
 * user's avatar, name and medals, time and rank, the own-score checkbox, and the lushu title and
 * distance. reset clears them again. inject searches source, which is the inflated header root, so
 * it can only run after that layout is inflated; reset undoes it field by field.
 */
package im.xingzhe.activity.segment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

public class SegmentRankActivity$SegmentHeader$$ViewInjector {
  /**
   * Each findRequiredView looks up one id under source and fails instead of returning null when
   * the id is absent, naming the field in the failure. The result is cast to the field's type, so
   * a layout view of a different class fails at the cast rather than later.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.segment.SegmentRankActivity.SegmentHeader target, Object source) {
    target.classifyAll = (TextView) finder.findRequiredView(source, R.id.rank_classify_all, "field 'classifyAll'");
    target.classifyYear = (TextView) finder.findRequiredView(source, R.id.rank_classify_year, "field 'classifyYear'");
    target.classifyMonth = (TextView) finder.findRequiredView(source, R.id.rank_classify_month, "field 'classifyMonth'");
    target.segmentRankUserPhoto = (UserAvatarView) finder.findRequiredView(source, R.id.segment_rank_user_photo, "field 'segmentRankUserPhoto'");
    target.segmentRankUserName = (TextView) finder.findRequiredView(source, R.id.segment_rank_user_name, "field 'segmentRankUserName'");
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
    target.timeTitleView = (TextView) finder.findRequiredView(source, R.id.segment_rank_time_title, "field 'timeTitleView'");
    target.timeView = (TextView) finder.findRequiredView(source, R.id.segment_rank_time, "field 'timeView'");
    target.gradeTitleView = (TextView) finder.findRequiredView(source, R.id.segment_rank_rank_title, "field 'gradeTitleView'");
    target.gradeView = (TextView) finder.findRequiredView(source, R.id.segment_rank_rank_num, "field 'gradeView'");
    target.chooserSelf = (CheckBox) finder.findRequiredView(source, R.id.chooserSelf, "field 'chooserSelf'");
    target.arrows = (ImageView) finder.findRequiredView(source, R.id.arrows, "field 'arrows'");
    target.segmentRankUserDetail = (RelativeLayout) finder.findRequiredView(source, R.id.segment_rank_user_detail, "field 'segmentRankUserDetail'");
    target.challengeCount = (TextView) finder.findRequiredView(source, R.id.segment_rank_challenge, "field 'challengeCount'");
    target.segmentRankLushu = (ImageView) finder.findRequiredView(source, R.id.segment_rank_lushu, "field 'segmentRankLushu'");
    target.segmentRankLushuTitle = (TextView) finder.findRequiredView(source, R.id.segment_rank_lushu_title, "field 'segmentRankLushuTitle'");
    // This field is cast to FontTextView, not a plain TextView, so the header layout must use that
    // view class for this id.
    target.segmentRankDistance = (FontTextView) finder.findRequiredView(source, R.id.segment_rank_distance, "field 'segmentRankDistance'");
    target.segmentRankLushuContainer = (RelativeLayout) finder.findRequiredView(source, R.id.segment_rank_lushu_container, "field 'segmentRankLushuContainer'");
    target.segmentRankHead = (LinearLayout) finder.findRequiredView(source, R.id.segmentRankHead, "field 'segmentRankHead'");
  }

  /**
   * Sets every field that inject bound back to null, releasing the header's view references; it
   * does not check whether inject ran before.
   */
  public static void reset(im.xingzhe.activity.segment.SegmentRankActivity.SegmentHeader target) {
    target.classifyAll = null;
    target.classifyYear = null;
    target.classifyMonth = null;
    target.segmentRankUserPhoto = null;
    target.segmentRankUserName = null;
    target.medalContainer = null;
    target.timeTitleView = null;
    target.timeView = null;
    target.gradeTitleView = null;
    target.gradeView = null;
    target.chooserSelf = null;
    target.arrows = null;
    target.segmentRankUserDetail = null;
    target.challengeCount = null;
    target.segmentRankLushu = null;
    target.segmentRankLushuTitle = null;
    target.segmentRankDistance = null;
    target.segmentRankLushuContainer = null;
    target.segmentRankHead = null;
  }
}
