/*
 * Binds the sport-finish screen's layout views to the activity's fields and wires its close and
 * share buttons. inject looks up each view by resource id in source through the given finder,
 * casts it to the field's declared type and stores it on the target. The two button views also get
 * click listeners that forward to target.onViewClicked. reset later clears the same fields, so the
 * activity drops its view references. inject must run after the target's layout is set, because
 * every lookup is required and fails when the id is absent.
 */
package im.xingzhe.mvp.view.activity;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;
import im.xingzhe.chart.pro.DistanceTimeChartProView;
import im.xingzhe.view.FontTextView;
import im.xingzhe.view.UserAvatarView;

public class SportFinishActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is not found in source, and its last argument
   * names the field (and method) so that failure points at the right binding. Every cast must
   * match the view class used in the layout, or a ClassCastException is thrown here rather than
   * later in the activity.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.mvp.view.activity.SportFinishActivity target, Object source) {
    target.mNsvView = (ScrollView) finder.findRequiredView(source, R.id.nsv_view, "field 'mNsvView'");
    // view is reused for the bindings that need both a field and a listener, so the same looked-up
    // view is assigned and then wired without a second lookup.
    View view;
    view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onViewClicked'");
    target.mIvClose = (ImageView) view;
    // The debouncing listener suppresses rapid repeated clicks and hands the clicked view to
    // onViewClicked, which tells close from share by the view's id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_share, "field 'mIvShare' and method 'onViewClicked'");
    target.mIvShare = (ImageView) view;
    // Shares the close button's handler; onViewClicked switches on the id, so adding another
    // button here also means adding a case there.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.mUserAvatar = (UserAvatarView) finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mFlAvatarContainer = (FrameLayout) finder.findRequiredView(source, R.id.fl_avatar_container, "field 'mFlAvatarContainer'");
    target.mTvUserName = (TextView) finder.findRequiredView(source, R.id.tv_user_name, "field 'mTvUserName'");
    target.mUserPlateNumber = (FontTextView) finder.findRequiredView(source, R.id.user_plate_number, "field 'mUserPlateNumber'");
    target.mAddMedalShowOne = (ImageView) finder.findRequiredView(source, R.id.addMedalShowOne, "field 'mAddMedalShowOne'");
    target.mAddMedalShowTwo = (ImageView) finder.findRequiredView(source, R.id.addMedalShowTwo, "field 'mAddMedalShowTwo'");
    target.mAddMedalShowThree = (ImageView) finder.findRequiredView(source, R.id.addMedalShowThree, "field 'mAddMedalShowThree'");
    target.mMedalContainerLayout = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'mMedalContainerLayout'");
    target.mIvIcons = (ImageView) finder.findRequiredView(source, R.id.iv_icons, "field 'mIvIcons'");
    target.mLlUser = (LinearLayout) finder.findRequiredView(source, R.id.ll_user, "field 'mLlUser'");
    target.mIvSportType = (ImageView) finder.findRequiredView(source, R.id.iv_sport_type, "field 'mIvSportType'");
    target.mTvDetailTitle = (TextView) finder.findRequiredView(source, R.id.tv_detail_title, "field 'mTvDetailTitle'");
    target.mRlDetailTitleContainer = (RelativeLayout) finder.findRequiredView(source, R.id.rl_detail_title_container, "field 'mRlDetailTitleContainer'");
    target.mDistanceTimeChartProView = (DistanceTimeChartProView) finder.findRequiredView(source, R.id.distanceTimeChartProView, "field 'mDistanceTimeChartProView'");
    target.mRvReward = (RecyclerView) finder.findRequiredView(source, R.id.rv_reward, "field 'mRvReward'");
    target.mRvSportCareerRecord = (RecyclerView) finder.findRequiredView(source, R.id.rv_sport_career_record, "field 'mRvSportCareerRecord'");
    // mViewTop is declared as a plain View, so no cast is needed.
    target.mViewTop = finder.findRequiredView(source, R.id.view_top, "field 'mViewTop'");
    target.mMapContainer = (FrameLayout) finder.findRequiredView(source, R.id.map_container, "field 'mMapContainer'");
    target.mRlParent = (RelativeLayout) finder.findRequiredView(source, R.id.rl_parent, "field 'mRlParent'");
    target.mLlNoReward = (LinearLayout) finder.findRequiredView(source, R.id.ll_no_reward, "field 'mLlNoReward'");
    target.mLlSegment = (LinearLayout) finder.findRequiredView(source, R.id.ll_segment, "field 'mLlSegment'");
    target.mLlContent = (LinearLayout) finder.findRequiredView(source, R.id.ll_content, "field 'mLlContent'");
    // The layout id differs from the field name; the description string uses the field name, as
    // the other bindings do.
    target.mLlShareCommonTail = (LinearLayout) finder.findRequiredView(source, R.id.ll_share_pro_common_tail, "field 'mLlShareCommonTail'");
    target.mCvShareView = (CardView) finder.findRequiredView(source, R.id.cv_share_view, "field 'mCvShareView'");
    target.mCvMapData = (CardView) finder.findRequiredView(source, R.id.cv_map_data, "field 'mCvMapData'");
    target.mCvCareerRecord = (CardView) finder.findRequiredView(source, R.id.cv_career_record, "field 'mCvCareerRecord'");
    target.mCvSegmentScore = (CardView) finder.findRequiredView(source, R.id.cv_segment_score, "field 'mCvSegmentScore'");
    target.mCvReward = (CardView) finder.findRequiredView(source, R.id.cv_reward, "field 'mCvReward'");
    target.mCvHeatProgress = (CardView) finder.findRequiredView(source, R.id.cv_heat_progress, "field 'mCvHeatProgress'");
    target.mTvMonth = (TextView) finder.findRequiredView(source, R.id.tv_month, "field 'mTvMonth'");
    target.mIvMedal = (ImageView) finder.findRequiredView(source, R.id.ivMedal, "field 'mIvMedal'");
    target.mPbMonthChallenge = (ProgressBar) finder.findRequiredView(source, R.id.pb_month_challenge, "field 'mPbMonthChallenge'");
    target.mFtvHeat = (FontTextView) finder.findRequiredView(source, R.id.ftv_heat, "field 'mFtvHeat'");
    target.mVersionView = (TextView) finder.findRequiredView(source, R.id.versionView, "field 'mVersionView'");
    target.mShareWorkoutId = (TextView) finder.findRequiredView(source, R.id.share_workout_id, "field 'mShareWorkoutId'");
    target.mIvScore = (ImageView) finder.findRequiredView(source, R.id.iv_score, "field 'mIvScore'");
  }

  /**
   * Sets to null every field that inject assigns; the click listeners stay on the views
   * themselves, and any later use of these fields in the activity would see null.
   */
  public static void reset(im.xingzhe.mvp.view.activity.SportFinishActivity target) {
    target.mNsvView = null;
    target.mIvClose = null;
    target.mIvShare = null;
    target.mUserAvatar = null;
    target.mFlAvatarContainer = null;
    target.mTvUserName = null;
    target.mUserPlateNumber = null;
    target.mAddMedalShowOne = null;
    target.mAddMedalShowTwo = null;
    target.mAddMedalShowThree = null;
    target.mMedalContainerLayout = null;
    target.mIvIcons = null;
    target.mLlUser = null;
    target.mIvSportType = null;
    target.mTvDetailTitle = null;
    target.mRlDetailTitleContainer = null;
    target.mDistanceTimeChartProView = null;
    target.mRvReward = null;
    target.mRvSportCareerRecord = null;
    target.mViewTop = null;
    target.mMapContainer = null;
    target.mRlParent = null;
    target.mLlNoReward = null;
    target.mLlSegment = null;
    target.mLlContent = null;
    target.mLlShareCommonTail = null;
    target.mCvShareView = null;
    target.mCvMapData = null;
    target.mCvCareerRecord = null;
    target.mCvSegmentScore = null;
    target.mCvReward = null;
    target.mCvHeatProgress = null;
    target.mTvMonth = null;
    target.mIvMedal = null;
    target.mPbMonthChallenge = null;
    target.mFtvHeat = null;
    target.mVersionView = null;
    target.mShareWorkoutId = null;
    target.mIvScore = null;
  }
}
