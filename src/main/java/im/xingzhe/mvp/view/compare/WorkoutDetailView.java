/*
 * Workout detail contract over legacy and message views. It shows, updates and hides an IWorkout,
 * returns the current one, and toggles edit, delete, share and follow. It also displays server
 * codes, slopes, slope points, comments and likes with totals, and a loading message.
 */
package im.xingzhe.mvp.view.compare;

import android.app.Activity;
import android.support.annotation.StringRes;

import im.xingzhe.model.database.IWorkout;
import im.xingzhe.model.json.ServerCodeJson;
import im.xingzhe.model.json.WorkoutComment;
import im.xingzhe.model.json.WorkoutLike;
import im.xingzhe.model.json.WorkoutSlopeBean;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.listener.LegacyView;
import im.xingzhe.mvp.listener.MessageView;

import java.util.List;

public interface WorkoutDetailView extends LegacyView, MessageView {
    void showWorkout(IWorkout workout);

    void updateWorkout(IWorkout workout);

    void hideWorkout(IWorkout workout);

    IWorkout getCurrentWorkout();

    void setEditEnabled(boolean enabled);

    void setDeleteEnabled(boolean enabled);

    void setShareEnabled(boolean enabled);

    void setFollowEnabled(boolean enabled);

    /**
     * Redeclares MessageView's method with the same Activity return type, so it adds no new
     * requirement.
     */
    @Override
    Activity getNavActivity();

    void showServerCode(ServerCodeJson serverCodeJson);

    void showSlope(WorkoutSlopeBean workoutSlopeBean);

    void showSlopePoint(WorkoutSlopePointBean slopePointBean);

    void showDetailComments(List<WorkoutComment> comments, int totalCount);

    void showDetailLikes(List<WorkoutLike> users, int totalCount);

    /**
     * Takes a string resource id rather than text.
     */
    void showDetailLoading(@StringRes int message);
}
