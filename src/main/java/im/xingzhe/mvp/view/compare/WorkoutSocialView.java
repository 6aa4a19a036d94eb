/*
 * Social panel contract: comments and likes arrive with total counts, a TrackSegment can be shown
 * as detail, map or rank, and commenting and liking can each be enabled or disabled.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface WorkoutSocialView extends LegacyView, MessageView {
    void showWorkoutComments(List<WorkoutComment> comments, int totalCount);

    void showWorkoutLikes(List<WorkoutLike> users, int totalCount);

    void showSegmentDetail(TrackSegment trackSegment);

    void showSegmentMap(TrackSegment trackSegment);

    void showSegmentRank(TrackSegment trackSegment);

    void setCommentEnabled(boolean enabled);

    void setLikeEnabled(boolean enabled);
}
