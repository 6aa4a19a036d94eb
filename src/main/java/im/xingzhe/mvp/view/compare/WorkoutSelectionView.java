/*
 * Workout selection contract: sections and per-year months arrive as WorkoutSection lists, and
 * selection changes carry running counts. The view itself supplies the selection limit and an int
 * sport type through getters.
 */
package im.xingzhe.mvp.view.compare;

import im.xingzhe.adapter.WorkoutHistoryAdapter;
import im.xingzhe.model.database.Workout;
import im.xingzhe.mvp.listener.LegacyView;

import java.util.List;

public interface WorkoutSelectionView extends LegacyView {
    void showSections(int selectCount, List<WorkoutHistoryAdapter.WorkoutSection> workoutSectionList);

    void showSection(WorkoutHistoryAdapter.WorkoutSection workoutSection);

    void setWorkoutSelected(Workout workout, int selectCount);

    void setSelectedPositions(List<Integer> positions);

    /**
     * Passes both numbers so the view can render, for example, 3 of 5.
     */
    void updateSelectionCount(int selectedCount, int limitCount);

    void clearSelection();

    /**
     * The view owns this value; callers read it here rather than passing it in.
     */
    int getSelectionLimit();

    void showLoading();

    void hideLoading();

    /**
     * Ends the loading of one year's months.
     */
    void finishLoading();

    void setYears(List<Integer> years);

    void showMonths(int year, List<WorkoutHistoryAdapter.WorkoutSection> sections);

    /**
     * Pairs the Workout with its position so the view can tell which item was chosen.
     */
    void showWorkoutDetail(Workout workout, int position);

    int getSportType();
}
