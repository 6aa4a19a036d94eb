/*
 * Binds every view field of HistoryMultiMapFragment.HeaderView in one pass and clears them in
 * another. inject takes a ButterKnife Finder and a source object, looks up each id with
 * findRequiredView, casts the result to the field's declared type and stores it on the target.
 * reset sets the same fields back to null. The two methods cover the same fields, so a field added
 * to one belongs in the other too, and reset after inject releases every view reference the header
 * holds.
 */
package im.xingzhe.fragment;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class HistoryMultiMapFragment$HeaderView$$ViewInjector {
  /**
   * findRequiredView fails with an error that includes the description string naming the field
   * when an id is not found under source, so every id here must exist in the header's layout. A
   * view of another type than the cast fails with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.HistoryMultiMapFragment.HeaderView target, Object source) {
    // topContainer, commentNone, mViewCountNone, mViewCountLine, mViewSegmentLine and badgeView
    // are the only fields stored as plain View without a cast.
    target.topContainer = finder.findRequiredView(source, R.id.workout_top_container, "field 'topContainer'");
    target.mapContent = ((android.widget.RelativeLayout) finder.findRequiredView(source, R.id.map_content, "field 'mapContent'"));
    // The progress view is the app's own CircularProgress type, so the layout must use that class
    // under map_loading_progress.
    target.mapProgress = ((im.xingzhe.view.CircularProgress) finder.findRequiredView(source, R.id.map_loading_progress, "field 'mapProgress'"));
    target.avatarView = ((im.xingzhe.view.UserAvatarView) finder.findRequiredView(source, R.id.userAvatar, "field 'avatarView'"));
    // Field name and id differ here: metalContainer receives workout_medal_container, and renaming
    // either side must keep that pairing.
    target.metalContainer = ((android.view.ViewGroup) finder.findRequiredView(source, R.id.workout_medal_container, "field 'metalContainer'"));
    target.infoPanel = ((android.view.ViewGroup) finder.findRequiredView(source, R.id.workout_info_panel, "field 'infoPanel'"));
    target.infoCenterPanel = ((android.view.ViewGroup) finder.findRequiredView(source, R.id.workout_info_panel_center, "field 'infoCenterPanel'"));
    target.userName = ((android.widget.TextView) finder.findRequiredView(source, R.id.workout_user_name, "field 'userName'"));
    // Each lookup is independent of the others, so the order of these assignments does not affect
    // the result.
    target.mDeviceTypeView = (android.widget.ImageView) finder.findRequiredView(source, R.id.workout_device_icon, "field 'mDeviceTypeView'");
    target.mSportTypeView = (android.widget.ImageView) finder.findRequiredView(source, R.id.workout_sport_type, "field 'mSportTypeView'");
    target.mBiciTagView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_bici_tag, "field 'mBiciTagView'");
    target.mTitleView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_title, "field 'mTitleView'");
    target.mDistanceView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_distance, "field 'mDistanceView'");
    target.mDurationView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_duration, "field 'mDurationView'");
    target.mSpeedView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_avg_speed, "field 'mSpeedView'");
    target.mElevationGainView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_elevation_gain, "field 'mElevationGainView'");
    // Titles are bound apart from their values, so speed and elevation gain each take two ids, one
    // for the label and one for the number.
    target.mSpeedTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_avg_speed_title, "field 'mSpeedTitle'");
    target.mElevationGainTitle = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_elevation_gain_title, "field 'mElevationGainTitle'");
    target.mCreditsView = (android.widget.TextView) finder.findRequiredView(source, R.id.workout_hot_text, "field 'mCreditsView'");
    target.mIvHotWhat = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_hot_what, "field 'mIvHotWhat'");
    // The map controls below are bound by ids equal to their field names, unlike most other fields
    // here.
    target.mapChangeLayout = ((android.widget.LinearLayout) finder.findRequiredView(source, R.id.mapChangeLayout, "field 'mapChangeLayout'"));
    target.mapChangeBtn = ((android.widget.TextView) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'"));
    target.paceSwitchBtn = ((android.widget.ImageButton) finder.findRequiredView(source, R.id.paceSwitchBtn, "field 'paceSwitchBtn'"));
    target.zoomView = ((android.widget.LinearLayout) finder.findRequiredView(source, R.id.zoomView, "field 'zoomView'"));
    target.zoomIn = ((android.widget.ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'"));
    target.zoomOut = ((android.widget.ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'"));
    target.fullScreenIcon = ((android.widget.ImageView) finder.findRequiredView(source, R.id.fullScreenIcon, "field 'fullScreenIcon'"));
    target.lushu3DBtn = ((android.widget.TextView) finder.findRequiredView(source, R.id.lushu3DBtn, "field 'lushu3DBtn'"));
    target.exceptionLink = ((android.widget.TextView) finder.findRequiredView(source, R.id.workout_detail_exception_link, "field 'exceptionLink'"));
    // segmentContainer, segmentCount and mTvSegmentCount are three distinct views. The first comes
    // from workout_segment_container, the second is a LinearLayout from workout_segment_count, and
    // the count text comes from tv_segment_count.
    target.segmentContainer = ((android.widget.LinearLayout) finder.findRequiredView(source, R.id.workout_segment_container, "field 'segmentContainer'"));
    target.commentCount = ((android.widget.TextView) finder.findRequiredView(source, R.id.workout_comment_count, "field 'commentCount'"));
    target.likeCount = ((android.widget.TextView) finder.findRequiredView(source, R.id.workout_like_count, "field 'likeCount'"));
    // commentNone is kept as a plain View, so only View methods such as visibility are usable on
    // it without a cast.
    target.commentNone = finder.findRequiredView(source, R.id.workout_comment_none, "field 'commentNone'");
    target.mTvSegmentCount = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_segment_count, "field 'mTvSegmentCount'");
    target.segmentCount = ((android.widget.LinearLayout) finder.findRequiredView(source, R.id.workout_segment_count, "field 'segmentCount'"));
    target.mViewCountNone = finder.findRequiredView(source, R.id.view_count_none, "field 'mViewCountNone'");
    target.mViewCountLine = finder.findRequiredView(source, R.id.view_count_line, "field 'mViewCountLine'");
    target.mViewSegmentLine = finder.findRequiredView(source, R.id.view_segment_line, "field 'mViewSegmentLine'");
    // The heat, hot and map-hide groups mix LinearLayout, TextView, ImageView and RelativeLayout
    // fields, and each cast must match the widget declared for its id.
    target.mLlHeat = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_heat, "field 'mLlHeat'");
    target.mTvHeat = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_heat, "field 'mTvHeat'");
    target.mTvHeatBtn = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_heat_btn, "field 'mTvHeatBtn'");
    target.mIvMergePro = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_merge_pro, "field 'mIvMergePro'");
    target.mLlHot = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_hot, "field 'mLlHot'");
    target.mIvMapHide = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_map_hide, "field 'mIvMapHide'");
    target.mTvMapHide = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_map_hide, "field 'mTvMapHide'");
    target.mRlMapHide = (android.widget.RelativeLayout) finder.findRequiredView(source, R.id.rl_map_hide, "field 'mRlMapHide'");
    target.mIvHeatNotice = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_heat_notice, "field 'mIvHeatNotice'");
    target.badgeView = finder.findRequiredView(source, R.id.badgeView, "field 'badgeView'");
    // ll_slope and tv_slope_analysis are also looked up by HistoryCircleFragment. Lookups run only
    // within this source, so the two bindings do not interfere.
    target.mLlSlope = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.ll_slope, "field 'mLlSlope'");
    target.mIvSlopeLevel = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_slope_level, "field 'mIvSlopeLevel'");
    target.mTvSlopeCount = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_slope_count, "field 'mTvSlopeCount'");
    // mBtnShowAnalysis is cast to Button, so the view under btn_show_analysis must be a Button or
    // a subclass of it.
    target.mBtnShowAnalysis = (android.widget.Button) finder.findRequiredView(source, R.id.btn_show_analysis, "field 'mBtnShowAnalysis'");
    target.mIvSlopeThum = (android.widget.ImageView) finder.findRequiredView(source, R.id.iv_slope_thum, "field 'mIvSlopeThum'");
    target.mTvSlopeChart = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_slope_chart, "field 'mTvSlopeChart'");
    target.mTvSlopeAnalysis = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_slope_analysis, "field 'mTvSlopeAnalysis'");
    // altitudeLayout is bound as a ViewGroup and altitudeChart as the chart library's LineChart,
    // both taken from the same source.
    target.altitudeLayout = ((android.view.ViewGroup) finder.findRequiredView(source, R.id.altitudeLayout, "field 'altitudeLayout'"));
    target.mTvRouteChartDetail = (android.widget.TextView) finder.findRequiredView(source, R.id.route_chart_detail, "field 'mTvRouteChartDetail'");
    target.altitudeChart = ((com.github.mikephil.charting.charts.LineChart) finder.findRequiredView(source, R.id.altitudeChart, "field 'altitudeChart'"));
  }

  /**
   * Each field set by inject is cleared here in the same order, so any use of these fields after
   * reset and before the next inject sees null.
   */
  public static void reset(im.xingzhe.fragment.HistoryMultiMapFragment.HeaderView target) {
    target.topContainer = null;
    target.mapContent = null;
    target.mapProgress = null;
    target.avatarView = null;
    target.metalContainer = null;
    target.infoPanel = null;
    target.infoCenterPanel = null;
    target.userName = null;
    target.mDeviceTypeView = null;
    target.mSportTypeView = null;
    target.mBiciTagView = null;
    target.mTitleView = null;
    target.mDistanceView = null;
    target.mDurationView = null;
    target.mSpeedView = null;
    target.mElevationGainView = null;
    target.mSpeedTitle = null;
    target.mElevationGainTitle = null;
    target.mCreditsView = null;
    target.mIvHotWhat = null;
    target.mapChangeLayout = null;
    target.mapChangeBtn = null;
    target.paceSwitchBtn = null;
    target.zoomView = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.fullScreenIcon = null;
    target.lushu3DBtn = null;
    target.exceptionLink = null;
    // The segment, comment and count fields are cleared like the rest, so code still holding the
    // header must check for null before touching them.
    target.segmentContainer = null;
    target.commentCount = null;
    target.likeCount = null;
    target.commentNone = null;
    target.mTvSegmentCount = null;
    target.segmentCount = null;
    target.mViewCountNone = null;
    target.mViewCountLine = null;
    target.mViewSegmentLine = null;
    target.mLlHeat = null;
    target.mTvHeat = null;
    target.mTvHeatBtn = null;
    target.mIvMergePro = null;
    target.mLlHot = null;
    target.mIvMapHide = null;
    target.mTvMapHide = null;
    target.mRlMapHide = null;
    target.mIvHeatNotice = null;
    target.badgeView = null;
    // The slope and altitude fields are cleared last, matching their position at the end of
    // inject.
    target.mLlSlope = null;
    target.mIvSlopeLevel = null;
    target.mTvSlopeCount = null;
    target.mBtnShowAnalysis = null;
    target.mIvSlopeThum = null;
    target.mTvSlopeChart = null;
    target.mTvSlopeAnalysis = null;
    target.altitudeLayout = null;
    target.mTvRouteChartDetail = null;
    target.altitudeChart = null;
  }
}
