/*
 * Binds each view field of SegmentMapFragment.HeaderView to its view in the inflated header
 * layout, and later clears them all. ButterKnife.inject in the HeaderView constructor reaches
 * inject, which looks up every id in source and casts the result to the field's declared type.
 * reset nulls the same fields so the header's views can be released. Field names, ids and types
 * here must match the @InjectView annotations in HeaderView.
 */
package im.xingzhe.fragment;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.CircularProgress;
import im.xingzhe.view.UserAvatarView;

public class SegmentMapFragment$HeaderView$$ViewInjector {
    /**
     * findRequiredView throws when an id is absent from source, and the quoted description goes
     * into that error, so a header layout missing any of these ids fails as soon as the header is
     * inflated. A view of the wrong type fails the cast with ClassCastException. Because the
     * fields are assigned directly, HeaderView's fields must not be private.
     */
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.fragment.SegmentMapFragment.HeaderView target, Object source) {
        target.topContainer = (ViewGroup) finder.findRequiredView(source, R.id.segment_detail_title_container, "field 'topContainer'");
        // Bound once here. The fragment's updateSegment later removes this spinner from the map
        // container and sets the field to null, so fragment code checks it before use.
        target.mapProgress = (CircularProgress) finder.findRequiredView(source, R.id.map_loading_progress, "field 'mapProgress'");
        target.mapContent = (RelativeLayout) finder.findRequiredView(source, R.id.map_content, "field 'mapContent'");
        target.seeWorkout = (TextView) finder.findRequiredView(source, R.id.segment_detail_see_workout, "field 'seeWorkout'");
        target.sportTypeView = (ImageView) finder.findRequiredView(source, R.id.segment_detail_sport, "field 'sportTypeView'");
        target.titleView = (TextView) finder.findRequiredView(source, R.id.segment_detail_title, "field 'titleView'");
        target.userName = (TextView) finder.findRequiredView(source, R.id.segment_detail_user_name, "field 'userName'");
        target.userAvatar = (UserAvatarView) finder.findRequiredView(source, R.id.segment_detail_user_avatar, "field 'userAvatar'");
        target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
        target.speedView = (TextView) finder.findRequiredView(source, R.id.segment_detail_avg_speed, "field 'speedView'");
        target.timeView = (TextView) finder.findRequiredView(source, R.id.segment_detail_time, "field 'timeView'");
        target.beatNumView = (TextView) finder.findRequiredView(source, R.id.segment_detail_similarity, "field 'beatNumView'");
        target.rankLushuContainer = (ViewGroup) finder.findRequiredView(source, R.id.segment_rank_lushu_container, "field 'rankLushuContainer'");
        target.bestGradeContainer = (ViewGroup) finder.findRequiredView(source, R.id.segment_best_grade_container, "field 'bestGradeContainer'");
        target.bestRankContainer = (ViewGroup) finder.findRequiredView(source, R.id.segment_best_rank_container, "field 'bestRankContainer'");
        target.segmentLushuContainer = (ViewGroup) finder.findRequiredView(source, R.id.segment_detail_lushu_container, "field 'segmentLushuContainer'");
        target.bestRankView = (TextView) finder.findRequiredView(source, R.id.segment_best_rank, "field 'bestRankView'");
        target.bestGradeView = (TextView) finder.findRequiredView(source, R.id.segment_best_grade, "field 'bestGradeView'");
        target.lushuTitleView = (TextView) finder.findRequiredView(source, R.id.segment_lushu_name, "field 'lushuTitleView'");
        // rankMore is bound to the best-grade arrow id and gradeMore to the best-rank one.
        // setShareMode always toggles both together.
        target.rankMore = (ImageView) finder.findRequiredView(source, R.id.segment_detail_best_grade_more, "field 'rankMore'");
        target.gradeMore = (ImageView) finder.findRequiredView(source, R.id.segment_detail_best_rank_more, "field 'gradeMore'");
        target.lushuMore = (ImageView) finder.findRequiredView(source, R.id.segment_detail_lushu_more, "field 'lushuMore'");
        target.segmentIcons = (ImageView) finder.findRequiredView(source, R.id.iv_segment_icons, "field 'segmentIcons'");
        target.segmentInfoView = (LinearLayout) finder.findRequiredView(source, R.id.segment_detail_info, "field 'segmentInfoView'");
        // The fragment rewrites both count texts, and also uses the like count text as a click
        // target that opens the like list.
        target.commentCount = (TextView) finder.findRequiredView(source, R.id.segment_comment_count, "field 'commentCount'");
        target.likeCount = (TextView) finder.findRequiredView(source, R.id.segment_like_count, "field 'likeCount'");
        // These map controls are shown only in full-screen mode, and the zoom buttons are enabled
        // or disabled as the map's zoom changes.
        target.mapChangeBtn = (ImageButton) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
        target.fullScreenIcon = (ImageButton) finder.findRequiredView(source, R.id.fullScreenIcon, "field 'fullScreenIcon'");
        target.zoomView = (LinearLayout) finder.findRequiredView(source, R.id.zoomView, "field 'zoomView'");
        target.zoomIn = (ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
        target.zoomOut = (ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
        // The last four fields are declared as plain View, so they are assigned without a cast.
        target.commentNone = finder.findRequiredView(source, R.id.segment_comment_none, "field 'commentNone'");
        target.mViewLineGrade = finder.findRequiredView(source, R.id.view_line_grade, "field 'mViewLineGrade'");
        target.mViewLineRank = finder.findRequiredView(source, R.id.view_line_rank, "field 'mViewLineRank'");
        target.mViewLineShare = finder.findRequiredView(source, R.id.view_line_share, "field 'mViewLineShare'");
    }

    /**
     * Sets every field bound in inject back to null. Any field added to inject needs a matching
     * line here, and after this call any access to a header view throws NullPointerException.
     */
    public static void reset(im.xingzhe.fragment.SegmentMapFragment.HeaderView target) {
        target.topContainer = null;
        target.mapProgress = null;
        target.mapContent = null;
        target.seeWorkout = null;
        target.sportTypeView = null;
        target.titleView = null;
        target.userName = null;
        target.userAvatar = null;
        target.medalContainer = null;
        target.speedView = null;
        target.timeView = null;
        target.beatNumView = null;
        target.rankLushuContainer = null;
        target.bestGradeContainer = null;
        target.bestRankContainer = null;
        target.segmentLushuContainer = null;
        target.bestRankView = null;
        target.bestGradeView = null;
        target.lushuTitleView = null;
        target.rankMore = null;
        target.gradeMore = null;
        target.lushuMore = null;
        target.segmentIcons = null;
        target.segmentInfoView = null;
        target.commentCount = null;
        target.likeCount = null;
        target.mapChangeBtn = null;
        target.fullScreenIcon = null;
        target.zoomView = null;
        target.zoomIn = null;
        target.zoomOut = null;
        target.commentNone = null;
        target.mViewLineGrade = null;
        target.mViewLineRank = null;
        target.mViewLineShare = null;
    }
}
